/*
 * Plays whole fights through a Game child JVM. Each test writes a room and a save in slot 2, loads
 * the save from the slot screen, presses keys and polls the game's fields by name until they reach
 * the expected values. zone builds the room XML column by column from row strings. room frames up
 * to ten given rows in walls, with the start on (2,5). play also writes the Player element, its
 * contents and any extra save elements such as a vehicle. Each Game is closed by
 * try-with-resources, which kills its process, and cleanUp deletes both files after every test.
 */
package tol.tarmak;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tol.tarmak.Game.DOWN;
import static tol.tarmak.Game.RETURN;
import static tol.tarmak.Game.RIGHT;
import static tol.tarmak.Game.SPACE;
import static tol.tarmak.Game.UP;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The fights of the single-player game, played through its keys (X fire, Tab target, C follower
 * action, Space action), each from a saved game in slot 2 that enters zones/combattest.xml, a
 * room written by the test ('#' wall, '.' ground, 'S' start, other letters as the test says).
 */
class CombatTest {
	static final int FIRE = 120, TARGET = 9, FOLLOWER = 99;
	/**
	 * Both paths are relative to the working directory; the save below names the room by the file
	 * name combattest.xml.
	 */
	static final File ZONE = new File("zones/combattest.xml"), SLOT = new File("save/slot2.sav");

	/** A room: row strings, top to bottom; letters besides # . S get the given attributes. */
	static String zone(Map<Character, String> cells, String... rows) {
		// The width is the length of the first row and the height is the number of rows; a row
		// shorter than the first makes charAt throw.
		StringBuilder xml = new StringBuilder("<zone width=\"" + rows[0].length() + "\" height=\"" + rows.length + "\">\n");
		// Columns are the outer loop, each listing its cells from top to bottom, so the XML is
		// column-major.
		for (int x = 0; x < rows[0].length(); x++) {
			xml.append("<column>\n");
			for (String row : rows) {
				char c = row.charAt(x);
				// A letter missing from cells gives null, which StringBuilder writes as the text
				// null.
				String cell = c == '#' ? "type=\"2\" blockId=\"1\"" : c == '.' ? "type=\"1\"" : c == 'S' ? "type=\"1\" start=\"true\"" : cells.get(c);
				xml.append("<zonecell id=\"0\" ").append(cell).append("/>\n");
			}
			xml.append("</column>\n");
		}
		return xml.append("</zone>\n").toString();
	}

	static String zone(String... rows) {
		return zone(Map.of(), rows);
	}

	/** A 18x12 room, start (2,5), with the given rows 1 to 10 in place of ground rows. */
	static String room(Map<Character, String> cells, Map<Integer, String> rows) {
		String[] r = new String[12];
		for (int y = 0; y < 12; y++) {
			// Rows 0 and 11 are always walls. Rows missing from the map become ground, with row 5
			// holding the start on column 2. A given row replaces its default completely, so a
			// given row 5 needs its own S.
			r[y] = y == 0 || y == 11 ? "##################" : rows.getOrDefault(y, y == 5 ? "#.S..............#" : "#................#");
		}
		return zone(cells, r);
	}

	/** Loads slot 2 (player attributes, what goes inside Player, what follows it) in the room. */
	static Game play(String room, String player, String inPlayer, String after) throws Exception {
		// Both files are written before the Game starts, so the child JVM loads this room and
		// save.
		Files.writeString(ZONE.toPath(), room);
		// The player attributes are pasted in as they are, so they must form valid XML attributes.
		Files.writeString(SLOT.toPath(), "<Save currentLevelName=\"combattest.xml\" currentLevelShowName=\"NewUptown\" currentLevelId=\"-1\" gameMode=\"2\" seenBoss=\"false;false;false;false;false;false\">"
				+ "<Player level=\"1\" life=\"100\" money=\"1000\" " + player + ">" + inPlayer + "</Player>" + after + "</Save>");
		Game game = new Game();
		// Moves the cursor to slot 2 on the slot screen; Return then loads it.
		game.selectSlot(2);
		game.tap(RETURN);
		// Ready once the level is the test room and loadLevel is no longer on the stack that where
		// reports.
		game.waitUntil("the test room", () -> game.get("currentLevelName").equals("combattest.xml") && !game.where().contains("loadLevel<"), 5000);
		return game;
	}

	static String weapon(int id) {
		// One weapon of the given id, marked current so that it is the one in hand.
		return "<Inventory><Object objectType=\"1\" id=\"" + id + "\" current=\"current\"/></Inventory>";
	}

	@AfterEach
	void cleanUp() {
		// Runs even after a failure, so the next test never loads another test's room or save.
		ZONE.delete();
		SLOT.delete();
	}

	@ParameterizedTest(name = "{1}")
	@CsvSource({"101,Gun,11", "103,Shotgun,2", "104,SMG,11", "106,Lazer,10"})
	void firingSpendsTheClipAndReloadsFromTheReserve(int id, String ammo, int refill) throws Exception {
		// One round in the clip and 11 in reserve. The shot empties the clip, and the reload moves
		// refill rounds, leaving 11 - refill: 9 for the shotgun's clip of 2.
		try (Game game = play(room(Map.of(), Map.of()), "currentMunition" + ammo + "=\"1\" munition" + ammo + "=\"11\"", weapon(id), "")) {
			// A tap of RIGHT before firing points the player along the open row 5.
			game.tap(RIGHT);
			game.tap(FIRE);
			game.waitUntil("the reload", () -> game.getInt("player.currentMunition" + ammo) == refill, 3000);
			assertEquals(11 - refill, game.getInt("player.munition" + ammo), "the one round fired, the clip filled from the reserve");
		}
	}

	@Test
	void theGrenadeLauncherFiresAMissileThatExplodesOnTheWall() throws Exception {
		// The wall on (12,5) is ten tiles right of the player on (2,5), so the missile bursts far
		// from the player.
		try (Game game = play(room(Map.of(), Map.of(5, "#.S.........#....#")), "currentMunitionSMG=\"30\" munitionSMG=\"30\"", weapon(113), "")) {
			game.tap(RIGHT);
			// Fire is held until explosions, read as its string form, is no longer the empty list.
			game.holdUntil(FIRE, "a blast", () -> !game.get("explosions").equals("[]"));
			assertTrue(game.getInt("player.currentMunitionSMG") < 30, "the rounds come from the SMG clip");
			assertEquals(100, game.getInt("lifeContainer.life"), "the blast is far from the player");
		}
	}

	@Test
	void aMeleeSwingHitsTheEnemyInFront() throws Exception {
		// The thug stands on (4,5), two tiles right of the player; the knife swings until its 10
		// experience arrive.
		try (Game game = play(room(Map.of('t', "type=\"1\" mobId=\"1\""), Map.of(5, "#.S.t............#")), "", weapon(100), "")) {
			game.tap(RIGHT);
			game.holdUntil(FIRE, "the thug's death", () -> game.getInt("player.exp") == 10);
			assertEquals(1, game.getInt("player.totalKill"));
		}
	}

	@Test
	void anEnemyKilledOnADropCellLeavesTheObjectItNames() throws Exception {
		try (Game game = play(room(Map.of('t', "type=\"1\" mobId=\"1\" ennemiDrop=\"Fuse\""), Map.of(5, "#.S.t............#")), "", weapon(100), "")) {
			game.tap(RIGHT);
			game.holdUntil(FIRE, "the thug's death", () -> game.getInt("player.exp") == 10);
			// Walking right onto the thug's tile picks up the drop, and the inventory grows from
			// the knife alone to 2 objects.
			game.holdUntil(RIGHT, "the dropped object", () -> game.getInt("player.inventory.size") == 2);
			assertEquals("Fuse 3", game.get("player.inventory.1.name") + " " + game.get("player.inventory.1.objectType"));
		}
	}

	@Test
	void theMatrixBlockPushesThePlayerAway() throws Exception {
		// The start is on (4,5) and mob 92 on (11,5). No key is pressed, so any move left comes
		// from the block.
		try (Game game = play(room(Map.of('b', "type=\"1\" mobId=\"92\""), Map.of(5, "#...S......b.....#")), "", "", "")) {
			int x = game.worldX();
			// Passes once the player is more than 10 pixels left of where it began.
			game.waitUntil("the push", () -> game.worldX() < x - 10, 5000);
		}
	}

	@Test
	void shotsTakeTheEnemysLifeWithItsNumberAndItsDeathGivesExperienceAndMoney() throws Exception {
		// A corridor on row 5 keeps the thug (life 10, 10 exp, 5 $) in the line of fire.
		String room = room(Map.of('t', "type=\"1\" mobId=\"1\""), Map.of(4, "#...##############", 5, "#.S.......t......#", 6, "#...##############"));
		try (Game game = play(room, "currentMunitionGun=\"12\" munitionGun=\"50\"", weapon(101), "")) {
			game.tap(RIGHT);
			// Fire is held only until the first hit lowers the life below 10.
			game.holdUntil(FIRE, "a hit", () -> game.getInt("ennManager.ennemis.0.life") < 10);
			// The damage number may still be queued or already shown, so both lists are read; the
			// pattern allows a null on either side of a single digit from 2 to 6.
			String text = game.get("ennManager.ennemis.0.sct.inQueue.0.text") + game.get("ennManager.ennemis.0.sct.toShow.0.text");
			assertTrue(text.matches("(null)?[2-6](null)?"), "the damage over the enemy: " + text);
			game.holdUntil(FIRE, "its death", () -> game.getInt("player.exp") == 10);
			assertTrue(game.getInt("ennManager.ennemis.0.life") <= 0);
			assertEquals("true {1=1} 1", game.get("ennManager.ennemis.0.dying") + " " + game.get("player.killCounter") + " " + game.get("player.totalKill"));
			// Walking right picks up the 5 dropped: 1000 + 5 = 1005.
			game.holdUntil(RIGHT, "its money", () -> game.getInt("player.money") == 1005);
		}
	}

	@Test
	void aShotAtAShootableSwitchWorksIt() throws Exception {
		// The shootable switch w stands on (9,5) in the line of fire, and d stands on (12,2).
		String room = room(Map.of('w', "type=\"2\" blockId=\"21\" shootActivable=\"true\" actionId=\"1\"", 'd', "type=\"2\" blockId=\"22\" objectId=\"1\""),
				Map.of(2, "#...........d....#", 5, "#.S......w.......#"));
		try (Game game = play(room, "currentMunitionGun=\"12\" munitionGun=\"50\"", weapon(101), "")) {
			// zone is indexed [y][x], so zone.2.12 is the cell d on (12,2).
			assertEquals("false", game.get("zone.2.12.disabled"));
			game.tap(RIGHT);
			game.tap(FIRE);
			game.waitUntil("the switched cell", () -> game.get("zone.2.12.disabled").equals("true"), 3000);
		}
	}

	@Test
	void aTripMineOnTheWallBlowsUpWhenThePlayerCrossesItsBeam() throws Exception {
		// The wall on (2,4) is right above the player. UP faces it, and FIRE with weapon 124 lays
		// one of the 2 trip mines on it.
		try (Game game = play(room(Map.of(), Map.of(4, "#.#..............#")), "currentTripMines=\"2\"", weapon(124), "")) {
			game.tap(UP);
			game.tap(FIRE);
			assertEquals("1 true", game.get("player.currentTripMines") + " " + game.get("zone.4.2.iStripMine"));
			// The beam runs down from the wall through the player, who is hurt once it is armed.
			game.waitUntil("the blast", () -> game.getInt("lifeContainer.life") < 100, 5000);
			int life = game.getInt("lifeContainer.life");
			assertTrue(life >= 70 && life <= 90, "one grenade's damage, 10-20 or a crit of up to 30: " + life);
			// After the blast, the cell no longer holds a mine.
			assertEquals("false", game.get("zone.4.2.iStripMine"));
		}
	}

	static final String MAGE = "<Quests><Quest name=\"TALK_TO_MAGE\" status=\"3\"/><Quest name=\"FIND_THE_NEUROTROPIN\" status=\"3\"/></Quests>";

	@Test
	void aSwitchChangingTheBlockOfACellInAnotherZoneLeavesTheGameRunning() throws Exception {
		// The switch w on (2,4) above the player changes the block of cell id 1500; afterwards the
		// player must still be able to walk to column 6.
		String room = room(Map.of('w', "type=\"2\" blockId=\"21\" actionChangeIdId=\"1500\" actionChangeIdNewId=\"22\""), Map.of(4, "#.w..............#"));
		try (Game game = play(room, "", "", "")) {
			game.tap(UP);
			game.tap(SPACE);
			game.holdUntil(RIGHT, "a walk", () -> game.getInt("posXInZone") >= 6);
		}
	}

	@Test
	void enemiesOnOneRowKeepTheirDrawingOrder() throws Exception {
		// Thugs on (12,9) and (14,9). Over 20 reads 30 ms apart, entry 0 must keep the column it
		// had at the start.
		try (Game game = play(room(Map.of('t', "type=\"1\" mobId=\"1\""), Map.of(9, "#...........t.t..#")), "", "", "")) {
			String first = game.get("ennManager.ennemis.0.zoneX");
			for (int i = 0; i < 20; i++) {
				Thread.sleep(30);
				assertEquals(first, game.get("ennManager.ennemis.0.zoneX"));
			}
		}
	}

	@Test
	void anEnemyAtThePlayersSideStepsItsOwnAnimation() throws Exception {
		// The thug (agro range 5) steps to (3,5); the zombie far down stays out of combat.
		try (Game game = play(room(Map.of('t', "type=\"1\" mobId=\"1\"", 'z', "type=\"1\" mobId=\"7\""), Map.of(5, "#.S.t............#", 10, "#..............z.#")), "", "", "")) {
			// Waits until the thug is on column 3 with deplX 0; one send reads both fields in a
			// single command.
			game.waitUntil("the thug at the player's side", () -> game.send("get ennManager.ennemis.0.zoneX ennManager.ennemis.0.deplX").equals("ennManager.ennemis.0.zoneX=3 ennManager.ennemis.0.deplX=0"), 10000);
			Set<String> counters = new HashSet<>();
			for (int i = 0; i < 10; i++) {
				Thread.sleep(30);
				// Ten reads of the counter 30 ms apart; more than one distinct value shows the
				// animation advancing while the thug stands still.
				counters.add(game.get("ennManager.ennemis.0.animCounter.counter"));
			}
			assertTrue(counters.size() > 1, "the thug's animation counter: " + counters);
		}
	}

	/** Talks to the NPC above the player and picks the first answer, to follow. */
	static void recruit(Game game) throws Exception {
		// UP faces the NPC on (2,4), SPACE starts the talk, and Return takes the first choice.
		game.tap(UP);
		game.tap(SPACE);
		game.waitIn("multichoice", 3000);
		game.tap(RETURN);
		game.waitUntil("the answer", () -> !game.where().contains("multichoice<"), 3000);
		// SPACE is tapped for as long as isTalking is true, to page through the rest of the talk.
		while (game.get("isTalking").equals("true")) {
			game.tap(SPACE);
		}
	}

	/** Guards (life 60) where row 5 has a g, the NPC on (2,4) above the player. */
	static String followerRoom(String npc, String row5) {
		// n is a block cell with blockId 2186 that carries the NPC id; each g is a guard of mob
		// type 57.
		return room(Map.of('n', "type=\"2\" blockId=\"2186\" npcId=\"" + npc + "\"", 'g', "type=\"1\" mobId=\"57\""), Map.of(4, "#.n..............#", 5, row5));
	}

	/** A guard on (14,5). */
	static String followerRoom(String npc) {
		return followerRoom(npc, "#.S...........g..#");
	}

	@Test
	void theThrowerFollowsThePlayerAndThrowsAGrenadeAtTheTarget() throws Exception {
		// GET_THROWER saved at status 3, and 20 grenades for the follower to throw.
		try (Game game = play(followerRoom("22"), "currentGrenades=\"20\"", "<Quests><Quest name=\"GET_THROWER\" status=\"3\"/></Quests>", "")) {
			recruit(game);
			assertEquals("true 1", game.get("isFollowed") + " " + game.get("followerType"));
			// The follower's first path column is read before and after 600 ms of walking right.
			int followerX = game.getInt("followPathX.0");
			game.hold(RIGHT, 600);
			assertTrue(game.getInt("followPathX.0") > followerX, "the follower walked after the player");
			game.tap(TARGET);
			assertTrue(game.get("oldSelectedEnnemi.type.id").equals("57"), "the guard is the target");
			// C uses the follower's action on the Tab target; one grenade is spent, 20 to 19, and
			// the test then waits for its blast.
			game.tap(FOLLOWER);
			assertEquals(19, game.getInt("player.currentGrenades"));
			game.waitUntil("the blast on the guard", () -> game.getInt("ennManager.ennemis.0.life") < 60, 5000);
		}
	}

	@Test
	void theMageFollowsThePlayerAndCastsLightningOnTheTarget() throws Exception {
		try (Game game = play(followerRoom("12"), "mana=\"100\"", MAGE, "")) {
			recruit(game);
			assertEquals("true 2", game.get("isFollowed") + " " + game.get("followerType"));
			game.tap(TARGET);
			game.tap(FOLLOWER);
			// The cast costs 10 mana, 100 to 90. Its 25 damage, 60 to 35, is checked with no wait
			// after C's tap.
			assertEquals(90, game.getInt("player.mana"));
			assertEquals(35, game.getInt("ennManager.ennemis.0.life"), "lightning takes 25");
		}
	}

	@Test
	void theLightningChainsFromTheTargetToTheNextGuardAndStunsBoth() throws Exception {
		// Guards on (12,5) and (14,5). Either may end up as the target, so the lives are compared
		// as minimum and maximum.
		try (Game game = play(followerRoom("12", "#.S.........g.g..#"), "mana=\"100\"", MAGE, "")) {
			recruit(game);
			game.tap(TARGET);
			game.tap(FOLLOWER);
			int a = game.getInt("ennManager.ennemis.0.life"), b = game.getInt("ennManager.ennemis.1.life");
			assertEquals("35 40", Math.min(a, b) + " " + Math.max(a, b), "25 on the target, 20 on the next link");
			assertEquals("true true", game.get("ennManager.ennemis.0.stunned") + " " + game.get("ennManager.ennemis.1.stunned"));
		}
	}

	@Test
	void theBikeCanBeMountedRightAfterAShot() throws Exception {
		// The bike stands on (6,5) of this zone, and the inventory holds the Ram Moto Key and the
		// current gun.
		String bike = "<Vehicule type=\"1\" zoneName=\"combattest.xml\" posX=\"6\" posY=\"5\"/>";
		String inPlayer = "<Inventory><Object objectType=\"3\" name=\"Ram Moto Key\"/><Object objectType=\"1\" id=\"101\" current=\"current\"/></Inventory>";
		try (Game game = play(room(Map.of(), Map.of()), "currentMunitionGun=\"12\" munitionGun=\"50\"", inPlayer, bike)) {
			game.holdUntil(RIGHT, "the bike", () -> game.getInt("posXInZone") == 6);
			game.tap(FIRE);
			// SPACE, pressed right after the shot, must still mount the bike.
			game.tap(SPACE);
			assertEquals("true", game.get("isInMoto"));
			game.holdUntil(DOWN, "a ride", () -> game.getInt("posYInZone") >= 8);
		}
	}

	@Test
	void withTheKeyTheActionKeyMountsAndDismountsTheBike() throws Exception {
		String bike = "<Vehicule type=\"1\" zoneName=\"combattest.xml\" posX=\"6\" posY=\"5\"/>";
		try (Game game = play(room(Map.of(), Map.of()), "", "<Inventory><Object objectType=\"3\" name=\"Ram Moto Key\"/></Inventory>", bike)) {
			game.holdUntil(RIGHT, "the bike", () -> game.getInt("posXInZone") == 6);
			game.tap(SPACE);
			assertEquals("true", game.get("isInMoto"));
			game.tap(SPACE);
			// After dismounting, the bike's posY must read 6.
			assertEquals("false 6", game.get("isInMoto") + " " + game.get("norbVehicule.posY"));
		}
	}
}
