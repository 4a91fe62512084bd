package tol.tarmak;

import static org.junit.jupiter.api.Assertions.*;
import static tol.tarmak.Game.*;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Two TarmakMulti clients (GameDriver child JVMs, as TarmakMulti.main starts one, on 127.0.0.1)
 * against the stand-in server in this process, on the port the client connects to (6464), on
 * WestSideMultiplayer: Ann joins first at (2,2), Bob at (2,12); pickups on row 7: life pill
 * (4,7), shoes (8,7), armor (11,7), gun ammo (15,7); weapon 113 at (10,10); the seller at (0,7).
 * The server paces the frame to its tick (2 px of walking a frame), so walks poll without a pause.
 */
class TarmakMultiTest {
	static final int X = 120, SPRITE_RED = 0, ITEM = 1;
	static final String[] COLOURS = {"160,32,32", "224,192,96"};
	TarmakMultiServer server;
	List<Game> games = new ArrayList<Game>();

	@BeforeEach
	void start() throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (server == null) {
			try {
				server = new TarmakMultiServer(6464, "WestSideMultiplayer");
			} catch (BindException e) {
				// another run of these tests holds the port
				if (System.currentTimeMillis() > end) throw e;
				Thread.sleep(500);
			}
		}
		Thread t = new Thread(server);
		t.setDaemon(true);
		t.start();
	}

	@AfterEach
	void stop() throws Exception {
		for (Game g : games) g.close();
		server.close();
	}

	TarmakMultiServer.Client client(String name) {
		synchronized (server) {
			for (TarmakMultiServer.Client c : server.clients.values()) if (c.name.equals(name)) return c;
		}
		return null;
	}

	/** A client in its game loop: its name reached the server (I: follows the first P:). */
	Game join(String name) throws Exception {
		Game g = new Game("multi", "127.0.0.1", name);
		games.add(g);
		g.waitUntil(name + " on the map", () -> client(name) != null, 20000);
		return g;
	}

	/** {world x, world y, view x, view y} in one answer. */
	static int[] at(Game g) throws Exception {
		String[] v = g.send("get x y currentZonePos currentVerticalZonePos currentDepl currentVerticalDepl").split("[ =]");
		int ox = Integer.parseInt(v[5]) * 20 + Integer.parseInt(v[9]), oy = Integer.parseInt(v[7]) * 20 + Integer.parseInt(v[11]);
		return new int[] {ox + Integer.parseInt(v[1]), oy + Integer.parseInt(v[3]), ox, oy};
	}

	/** Holds the key until the condition on {world x, world y} holds. */
	static void walk(Game g, int key, java.util.function.Predicate<int[]> until) throws Exception {
		g.send("down " + key);
		long end = System.currentTimeMillis() + 10000;
		while (!until.test(at(g))) assertTrue(System.currentTimeMillis() < end, "walked to the place");
		g.send("up " + key);
		Thread.sleep(100);
	}

	/** The colour shown by g at world pixel (wx, wy). */
	static String shown(Game g, int wx, int wy) throws Exception {
		int[] v = at(g);
		return g.send("shown " + (wx - v[2]) + " " + (wy - v[3]));
	}

	static void waitShown(Game g, int wx, int wy, String colour, String what) throws Exception {
		g.waitUntil(what, () -> shown(g, wx, wy).equals(colour), 3000);
	}

	static boolean whiteOnRow(Game g, int x1, int x2, int y) throws Exception {
		for (int x = x1; x <= x2; x++) if (g.send("shown " + x + " " + y).equals("255,255,255")) return true;
		return false;
	}

	/** The viewer shows the player where it stands: skin, full or not full life bar, name above. */
	static void assertSeen(Game viewer, Game player, boolean fullLife) throws Exception {
		int[] p = at(player);
		waitShown(viewer, p[0] + 10, p[1] + 10, COLOURS[SPRITE_RED], "the other player on screen");
		assertEquals("255,255,255", shown(viewer, p[0], p[1] - 4), "life bar frame");
		assertEquals("255,0,0", shown(viewer, p[0] + 2, p[1] - 3), "life bar");
		assertEquals(fullLife ? "255,0,0" : "0,0,0", shown(viewer, p[0] + 18, p[1] - 3), "end of the life bar");
		int[] v = at(viewer);
		assertTrue(whiteOnRow(viewer, p[0] - v[2] - 5, p[0] - v[2] + 25, p[1] - v[3] - 10), "name above");
	}

	@Test
	void twoPlayersJoinTheMapAndSeeEachOtherMove() throws Exception {
		Game ann = join("Ann"), bob = join("Bob");
		assertEquals("WestSideMultiplayer WestSideMultiplayer.xml", ann.get("currentLevelShowName") + " " + ann.get("currentLevelName"));
		assertEquals("WestSideMultiplayer WestSideMultiplayer.xml", bob.get("currentLevelShowName") + " " + bob.get("currentLevelName"));
		assertEquals("40 40 40 240", at(ann)[0] + " " + at(ann)[1] + " " + at(bob)[0] + " " + at(bob)[1]);
		walk(ann, RIGHT, p -> p[0] >= 160);
		walk(bob, UP, p -> p[1] <= 80);
		assertSeen(bob, ann, true);
		assertSeen(ann, bob, true);
		int[] a = at(ann), b = at(bob);
		TarmakMultiServer.Client sa = client("Ann"), sb = client("Bob");
		assertEquals(a[0] + " " + a[1] + " " + b[0] + " " + b[1], sa.worldX() + " " + sa.worldY() + " " + sb.worldX() + " " + sb.worldY());
	}

	@Test
	void aShotHurtsAndAKillFragsLeavesACorpseAndRespawnsWithTheStartingKit() throws Exception {
		Game ann = join("Ann"), bob = join("Bob");
		String kit = "weapon.id player.inventory.size player.currentMunitionGun armor player.munitionShotgun player.munitionSMG player.munitionLazer";
		String start = ann.send("get " + kit);
		walk(bob, UP, p -> p[1] <= 80); // below Ann, facing her; she faces down
		int[] b = at(bob);
		ann.send("down " + X);
		ann.waitUntil("Bob's life bar to fall", () -> shown(ann, b[0] + 18, b[1] - 3).equals("0,0,0"), 10000);
		ann.send("up " + X);
		assertSeen(ann, bob, false);
		bob.waitUntil("Bob's life to follow the server's", () -> bob.getInt("lifeContainer.life") == client("Bob").life, 10000);
		assertTrue(client("Bob").life < 100);
		assertTrue(ann.getInt("player.munitionGun") + ann.getInt("player.currentMunitionGun") < 100, "Ann fired");

		bob.send("down " + X);
		ann.waitUntil("Ann's death", () -> client("Ann").life == 0, 30000);
		bob.send("up " + X);
		TarmakMultiServer.Client sa = client("Ann");
		assertEquals("1 0 40 40", client("Bob").frags + " " + sa.frags + " " + sa.corpseX + " " + sa.corpseY);
		bob.waitUntil("Bob's frag money", () -> bob.getInt("player.money") == TarmakMultiServer.FRAG_MONEY, 5000);
		ann.waitUntil("Ann's respawn", () -> client("Ann").life == 100 && ann.get("isPlayerDead").equals("false"), 20000);
		assertEquals(TarmakMultiServer.FRAG_MONEY, bob.getInt("player.money"), "paid once");
		// isPlayerDead is false before the respawn frame gives the kit back
		ann.waitUntil("the starting kit", () -> ann.send("get " + kit).equals(start), 5000);
		assertEquals(100, ann.getInt("lifeContainer.life"));
		int[] a = at(ann);
		assertEquals(a[0] + " " + a[1], sa.worldX() + " " + sa.worldY(), "respawned at a spawn point");
		assertEquals(340, a[0], "entry 2 at (17,2)");
		ann.waitUntil("Bob to lead both scoreboards", () -> (ann.get("oldFirstPlayer") + bob.get("oldFirstPlayer")).equals("BobBob"), 10000);
		waitShown(bob, 50, 50, COLOURS[SPRITE_RED], "Ann's corpse, once the last shots are gone");
		assertNotEquals("255,255,255", shown(bob, 40, 36), "a corpse has no life bar");
	}

	@Test
	void walkingOverPickupsTakesThemAndTheyAreGoneForTheOther() throws Exception {
		Game ann = join("Ann"), bob = join("Bob");
		int[][] items = {{80, 140}, {220, 140}, {300, 140}, {200, 200}}; // pill, armor, gun ammo, weapon 113
		for (int[] i : items) waitShown(bob, i[0] + 8, i[1] + 8, COLOURS[ITEM], "Bob to see the pickup");
		String before = ann.send("get player.munitionGun player.munitionSMG");
		assertEquals("player.munitionGun=94 player.munitionSMG=10", before);
		walk(ann, DOWN, p -> p[1] >= 122); // row 7: y from 121 to 149 takes its pickups
		walk(ann, RIGHT, p -> p[0] >= 300);
		walk(ann, LEFT, p -> p[0] <= 208); // column 10: x from 181 to 209
		walk(ann, DOWN, p -> p[1] >= 215);
		assertEquals("weapon.id=113 armor.id=2 player.inventory.size=4 player.munitionGun=106 player.munitionSMG=25",
				ann.send("get weapon.id armor.id player.inventory.size player.munitionGun player.munitionSMG"));
		for (int[] i : items) assertNotEquals(COLOURS[ITEM], shown(bob, i[0] + 8, i[1] + 8), "gone for Bob");
		synchronized (server) {
			assertEquals("[1, 2, 4, 5, 6]", server.takenUntil.keySet().toString());
		}
	}

	@Test
	void theSellerOnTheDefaultMapSellsAndAPressMovesTheCursorOneRow() throws Exception {
		Game ann = join("Ann");
		synchronized (server) {
			client("Ann").money = TarmakMultiServer.FRAG_MONEY; // as a frag pays
		}
		ann.waitUntil("the money in Ann's hands", () -> ann.getInt("player.money") == TarmakMultiServer.FRAG_MONEY, 5000);
		walk(ann, DOWN, p -> p[1] >= 130); // row 7: y from 130 to 147 faces its cells
		walk(ann, LEFT, p -> p[0] <= 22); // against the seller, facing it
		ann.tap(SPACE);
		ann.waitUntil("the seller's shop", () -> ann.getInt("isVendor") == 1, 3000);
		ann.tap(DOWN);
		assertEquals(1, ann.getInt("multiChoiceSelected"), "the pistol, one row down");
		ann.tap(SPACE);
		assertEquals("player.money=" + (TarmakMultiServer.FRAG_MONEY - 50) + " player.inventory.size=2 player.inventory.0.id=101",
				ann.send("get player.money player.inventory.size player.inventory.0.id"));
	}

	@Test
	void quittingDisconnectsAndTheOtherScoreboardDropsThePlayer() throws Exception {
		Game ann = join("Ann"), bob = join("Bob");
		ann.waitUntil("two lines on Ann's scoreboard", () -> whiteOnRow(ann, 240, 319, 26), 3000);
		bob.send("down " + ESCAPE);
		assertEquals(0, bob.exitCode(10000));
		assertNull(client("Bob"));
		assertNotNull(client("Ann"));
		ann.waitUntil("one line on Ann's scoreboard", () -> !whiteOnRow(ann, 240, 319, 26), 3000);
		assertTrue(whiteOnRow(ann, 240, 319, 18), "Ann's own line");
	}
}
