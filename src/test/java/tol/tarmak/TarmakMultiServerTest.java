package tol.tarmak;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tol.utils.CollisionElement;
import tol.utils.MovingObjets;
import tol.utils.MultiPlayerPosition;
import tol.utils.MultiplayerOption;

/**
 * TarmakMultiClient against the stand-in server in this process, on a free loopback port, on the
 * WestSideMultiplayer map of the data copy (20x15, row 7 open from column 1 to 18).
 */
class TarmakMultiServerTest {
	TarmakMultiServer server;
	List<TarmakMultiClient> clients = new ArrayList<TarmakMultiClient>();

	@BeforeEach
	void start() throws IOException {
		server = new TarmakMultiServer(0, "WestSideMultiplayer");
		Thread t = new Thread(server);
		t.setDaemon(true);
		t.start();
	}

	@AfterEach
	void stop() throws IOException {
		for (TarmakMultiClient c : clients) c.connectionSocket.close();
		server.close();
	}

	TarmakMultiClient connect() throws IOException {
		TarmakMultiClient c = new TarmakMultiClient();
		c.setConnectionInfo("127.0.0.1");
		c.serverPort = server.getPort();
		clients.add(c);
		assertTrue(c.initialize());
		return c;
	}

	/** The handshake as TarmakMulti.run does it, then the player stands at world tile (col, 7). */
	TarmakMultiClient join(String name, int col) throws IOException {
		TarmakMultiClient c = connect();
		c.register("1");
		c.getSpawnPosition();
		c.notifyServerForPosition((col - 4) * 20, 140, 4, 0, 3, 0, 0, 100, false, 0, 0);
		c.notifyServerInformation("7", name);
		return c;
	}

	static void await(String what, BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) Thread.sleep(20);
		assertTrue(cond.getAsBoolean(), what);
	}

	static BooleanSupplier lifeBelow(TarmakMultiClient c, int max) {
		return () -> {
			try {
				c.synchronizeWithServer();
				return c.getLife() < max;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		};
	}

	/** A bullet fired right from world tile (col, 7), as TarmakMulti makes it. */
	static void fire(TarmakMultiClient c, int col, int weapon) throws IOException {
		MovingObjets shot = new MovingObjets(col * 20 + 21, 150, 5, 5, 5, 0, 0, 0);
		shot.setDirection(3);
		shot.setWeaponType(weapon);
		shot.setMultiplayerShootedFrom(c.getClientId());
		c.addShot(shot);
	}

	static MultiPlayerPosition seen(TarmakMultiClient by, String id) throws IOException {
		for (Object o : by.getEnnemis(4, 20, 0, 10, 0, 0)) {
			MultiPlayerPosition p = (MultiPlayerPosition) ((CollisionElement) o).getLinkedObject();
			if (p.getUserId().equals(id)) return p;
		}
		return null;
	}

	@Test
	void handshakeGivesMapIdsAndSpawnCells() throws IOException {
		TarmakMultiClient a = connect(), b = connect();
		assertEquals("WestSideMultiplayer", a.getMap());
		assertEquals("WestSideMultiplayer.xml", a.getMapXml());
		assertTrue(a.outdoor);
		a.register("1");
		b.register("1");
		assertEquals("1", a.getClientId());
		assertEquals("2", b.getClientId());
		MultiPlayerPosition pa = a.getSpawnPosition(), pb = b.getSpawnPosition();
		// the entry cells in column order: 1 at (2,2), 3 at (2,12); the view keeps inside the map
		assertEquals("1:2:2:0:0", pa.getId() + ":" + pa.getPosX() + ":" + pa.getPosY() + ":" + pa.getCurrentZonePos() + ":" + pa.getCurrentVerticalZonePos());
		assertEquals("3:2:12:0:5", pb.getId() + ":" + pb.getPosX() + ":" + pb.getPosY() + ":" + pb.getCurrentZonePos() + ":" + pb.getCurrentVerticalZonePos());
		a.synchronizeWithServer();
		assertEquals(100, a.getLife());
		assertNotNull(seen(b, "1"), "a spawned player is listed before its first P");
	}

	@Test
	void eachSeesTheOtherMoveWithNameAndLife() throws IOException {
		TarmakMultiClient a = join("Alice", 6), b = join("Bob", 10);
		a.notifyServerForPosition(60, 140, 4, 0, 1, 3, -2, 100, false, 2, 0);
		MultiPlayerPosition p = seen(b, "1");
		assertEquals("60:140:4:0:1:3:-2:100:7:Alice:2", p.getX() + ":" + p.getY() + ":" + p.getCurrentZonePos() + ":" + p.getCurrentVerticalZonePos() + ":"
				+ p.getDirection() + ":" + p.getCurrentDepl() + ":" + p.getCurrentVerticalDepl() + ":" + p.getLife() + ":" + p.getSkinId() + ":" + p.getName() + ":" + p.getArmorId());
		assertNull(seen(a, "1"), "own record is not an enemy");
		assertEquals("Bob", seen(a, "2").getName());
	}

	@Test
	void shotMovesAndHitsTheOtherPlayer() throws Exception {
		TarmakMultiClient a = join("Alice", 3), b = join("Bob", 10);
		fire(a, 3, 101);
		assertEquals(1, b.getShots().size(), "every client sees every shot");
		await("the pistol shot lowers Bob's life", lifeBelow(b, 100));
		assertTrue(b.getLife() >= 100 - 6, "pistol damage is 2..4, 6 on a crit");
		await("the shot ends on the hit", () -> {
			try {
				return a.getShots().isEmpty();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		a.synchronizeWithServer();
		assertEquals(100, a.getLife(), "the shooter is not hit");
		b.warnHeal(100);
		b.synchronizeWithServer();
		assertEquals(100, b.getLife());
	}

	@Test
	void killCountsAFragLeavesACorpseAndRespawns() throws Exception {
		TarmakMultiClient a = join("Alice", 3), b = join("Bob", 10);
		for (int i = 0; i < 12; i++) fire(a, 3, 108); // rocket launcher: 10..20 each
		await("Bob dies", lifeBelow(b, 1));
		b.warnHeal(50);
		b.synchronizeWithServer();
		assertEquals(0, b.getLife(), "no heal while dead");
		ArrayList stats = b.getStatistics();
		assertEquals("[[Alice, 1], [Bob, 0]]", stats.toString());
		seen(a, "2");
		seen(b, "1");
		for (TarmakMultiClient c : new TarmakMultiClient[] {a, b}) {
			assertEquals(1, c.getCorpses().size());
			MultiplayerOption corpse = (MultiplayerOption) c.getCorpses().get(0);
			assertEquals("200:140:7", corpse.getX() + ":" + corpse.getY() + ":" + corpse.getSkin());
		}
		b.getSpawnPosition();
		b.synchronizeWithServer();
		assertEquals(100, b.getLife());
	}

	@Test
	void pickupTakenByOneIsGoneForTheOther() throws IOException {
		TarmakMultiClient a = join("Alice", 3), b = join("Bob", 10);
		ArrayList options = a.getOptions();
		assertEquals(6, options.size());
		MultiplayerOption first = (MultiplayerOption) options.get(0);
		// column order: the first pickup is the pills at (4,7)
		assertEquals("1:80:140:2", first.getId() + ":" + first.getX() + ":" + first.getY() + ":" + first.getType());
		a.hitOption(first.getId());
		ArrayList left = b.getOptions();
		assertEquals(5, left.size());
		for (Object o : left) assertNotEquals(first.getId(), ((MultiplayerOption) o).getId());
	}

	@Test
	void disconnectAndEndOfStreamDropThePlayer() throws Exception {
		TarmakMultiClient a = join("Alice", 3), b = join("Bob", 10), c = join("Carol", 14);
		assertEquals(3, b.getStatistics().size());
		a.disconnect();
		clients.remove(a);
		assertEquals("[[Bob, 0], [Carol, 0]]", b.getStatistics().toString());
		assertNull(seen(b, "1"));
		c.connectionSocket.close(); // as TarmakMultiClient.main ends, with no DISCONNECT
		await("Carol is dropped", () -> {
			try {
				return b.getStatistics().size() == 1;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
	}
}
