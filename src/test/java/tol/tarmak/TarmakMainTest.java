/*
 * Plays the single-player game through its keys and checks the results in game fields, screen
 * pixels and the files it writes. Each test opens its own Game in try-with-resources; most start
 * with newGame or with a prepared save slot. Tests that write a zone, slot, screenshot or log
 * check clean up in finally, so later tests see the data folder as before. The waits poll fields
 * or the running methods until a condition holds or a timeout passes, because key effects show up
 * only as the game loop advances.
 */
package tol.tarmak;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tol.tarmak.Game.DOWN;
import static tol.tarmak.Game.ESCAPE;
import static tol.tarmak.Game.F12;
import static tol.tarmak.Game.LEFT;
import static tol.tarmak.Game.RETURN;
import static tol.tarmak.Game.RIGHT;
import static tol.tarmak.Game.SPACE;
import static tol.tarmak.Game.UP;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The single-player game played through its keys, each test in a fresh game (a GameDriver child
 * JVM) in the build's copy of data/. Zone newuptown.xml: start (2,2), barman (5,3), exit (18,7) to
 * CuththroatSquare.xml entry 1 (2,3), which has a save point at (5,5).
 */
class TarmakMainTest {

	@Test
	void theWindowOpens() throws Exception {
		// The test is skipped without a display, since it looks up open windows.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		try (Game game = new Game("main")) {
			game.waitSlotScreen();
			// Visible frames are listed as "title WxH;", so the answer starts with the first
			// window's title.
			assertTrue(game.send("frames").startsWith("Tarmak "), "a window titled Tarmak");
		}
	}

	@Test
	void theSlotScreenListsFiveSlotsAndMovesWithTheArrows() throws Exception {
		try (Game game = new Game()) {
			game.waitSlotScreen();
			for (int i = 0; i < 5; i++) {
				// Slot boxes are 38 px apart from y=20; box i is sampled at (100, 20+38i), for
				// example y=172 for i=4.
				assertEquals("50,50,255", game.send("pixel 100 " + (i * 38 + 20)), "slot box " + i);
			}
			// 196 = 20 + 38*5 is where a sixth box would be, and it stays black.
			assertEquals("0,0,0", game.send("pixel 100 196"), "no sixth slot");
			assertEquals(0, game.getInt("multiChoiceSelected"));
			game.tap(DOWN);
			game.tap(DOWN);
			assertEquals(2, game.getInt("multiChoiceSelected"));
			game.tap(UP);
			assertEquals(1, game.getInt("multiChoiceSelected"));
			for (int i = 0; i < 5; i++) {
				game.tap(DOWN);
			}
			// From 1, five DOWN presses stop at 4, the last slot: the selection does not wrap
			// around.
			assertEquals(4, game.getInt("multiChoiceSelected"));
		}
	}

	@Test
	void aSlotShowsACedillaOfItsZoneName() throws Exception {
		File slot = new File("save/slot2.sav");
		Files.writeString(slot.toPath(), "<Save currentLevelName=\"newuptown.xml\" currentLevelShowName=\"\u00e7\" currentLevelId=\"-1\"><Player level=\"1\"/></Save>");
		try (Game game = new Game()) {
			game.waitSlotScreen();
			// The zone name of slot 2 is written from (25,105), on the box's blue.
			assertFalse(game.send("pixel 26 110").equals("50,50,255"), "the c of the cedilla");
		} finally {
			// The slot is removed even if an assertion fails.
			slot.delete();
		}
	}

	@Test
	void anEmptySlotStartsANewGameInTheStartZone() throws Exception {
		try (Game game = new Game()) {
			game.waitSlotScreen();
			game.tap(RETURN);
			game.waitIn("multichoice", 5000);
			// This picks the second option; the gameMode checked below is 1.
			game.tap(DOWN);
			game.tap(RETURN);
			game.waitIn("introCinematic", 5000);
			game.waitIn("tutorial", 10000);
			game.tap(RETURN);
			// Still being in tutorial after one RETURN shows that a second page came up.
			assertTrue(game.where().contains("tutorial<"), "a second tutorial page");
			game.tap(RETURN);
			// The loop has begun once a zone is set and loadLevel is no longer running.
			game.waitUntil("the game loop", () -> !game.get("zone").equals("null") && !game.where().contains("loadLevel<"), 5000);
			assertEquals(1, game.getInt("gameMode"), "HARD");
			assertEquals("NewUptown newuptown.xml 2 2", game.get("currentLevelShowName") + " " + game.get("currentLevelName") + " " + game.get("posXInZone") + " " + game.get("posYInZone"));
		}
	}

	@Test
	void thePlayerWalksAndTheViewScrolls() throws Exception {
		try (Game game = new Game()) {
			game.newGame();
			// The view offset is currentZonePos*20 + currentDepl; 40 px means the view has
			// scrolled two tiles.
			game.holdUntil(RIGHT, "the view to scroll", () -> game.getInt("currentZonePos") * 20 + game.getInt("currentDepl") >= 40);
			assertTrue(game.getInt("posXInZone") >= 10, "walked right");
			assertTrue(game.getInt("x") > 170, "the sprite walked up to the scroll border");
		}
	}

	@Test
	void blocksStopThePlayer() throws Exception {
		try (Game game = new Game()) {
			game.newGame();
			game.hold(UP, 1500);
			game.hold(LEFT, 1500);
			// The collision box (3,10)-(17,20) of the sprite touches the walls of row 0 and column 0.
			assertEquals("x=18 y=10", game.send("get x y"));
		}
	}

	@Test
	void conveyorBeltsCarryAndSlowCellsSlow() throws Exception {
		// A small zone: start (2,2) on slow cells (2..12,2), a belt to the right on row 6.
		StringBuilder zone = new StringBuilder("<zone width=\"18\" height=\"12\">\n");
		for (int x = 0; x < 18; x++) {
			zone.append("<column>\n");
			for (int y = 0; y < 12; y++) {
				String cell = x == 0 || y == 0 || x == 17 || y == 11 ? "type=\"2\" blockId=\"1\"" : "type=\"1\"";
				if (x == 2 && y == 2) {
					cell += " start=\"true\"";
				}
				// Slow cells cover columns 2 to 12 of row 2, including the start cell, so the
				// first walk right is slowed.
				if (y == 2 && x > 1 && x < 13) {
					cell += " isSlowed=\"true\"";
				} else if (y == 6 && x > 0 && x < 17) {
					cell += " rollingCarpetDirection=\"3\" rollingCarpetSpeed=\"2\"";
				}
				zone.append("<zonecell id=\"0\" ").append(cell).append("/>\n");
			}
			zone.append("</column>\n");
		}
		File zoneFile = new File("zones/coretest.xml");
		File slot = new File("save/slot3.sav");
		Files.writeString(zoneFile.toPath(), zone.append("</zone>\n"));
		// The slot names coretest.xml, so loading slot 3 opens the zone built above.
		Files.writeString(slot.toPath(), "<Save currentLevelName=\"coretest.xml\" currentLevelShowName=\"NewUptown\" currentLevelId=\"-1\"><Player level=\"1\"/></Save>");
		try (Game game = new Game()) {
			game.selectSlot(3);
			game.tap(RETURN);
			game.waitUntil("the test zone", () -> game.get("currentLevelName").equals("coretest.xml") && !game.where().contains("loadLevel<"), 5000);
			game.hold(RIGHT, 1000);
			// The start column 2 lies at x 40 (2 × 20 px), so this is the distance walked on slow
			// cells in one second.
			int slowWalk = game.worldX() - 40;
			game.holdUntil(DOWN, "the belt", () -> game.worldY() >= 104);
			int x = game.worldX();
			// No key is held during this second, so any change in x comes from the belt.
			Thread.sleep(1000);
			int carried = game.worldX() - x;
			// Row 8 is away from the belt, so the walk left measures plain walking speed.
			game.holdUntil(DOWN, "a plain row", () -> game.getInt("posYInZone") >= 8);
			x = game.worldX();
			game.hold(LEFT, 1000);
			int walk = x - game.worldX();
			assertTrue(carried > 20, "the belt carried the player " + carried + " px");
			// The slow walk must be under 70% of the plain walk; for example, a 100 px plain walk
			// allows less than 70 px.
			assertTrue(slowWalk < walk * 0.7, "slow " + slowWalk + " px against " + walk + " px");
		} finally {
			zoneFile.delete();
			slot.delete();
		}
	}

	@Test
	void anExitCellLoadsTheOtherZoneAtItsEntry() throws Exception {
		try (Game game = new Game()) {
			game.newGame();
			walkToCutthroatSquare(game);
			assertEquals("CuththroatSquare CuththroatSquare.xml 2 3", game.get("currentLevelShowName") + " " + game.get("currentLevelName") + " " + game.get("posXInZone") + " " + game.get("posYInZone"));
		}
	}

	/** From the start cell: down to row 4, right to column 18, down onto the exit (18,7). */
	static void walkToCutthroatSquare(Game game) throws Exception {
		game.holdUntil(DOWN, "row 4", () -> game.getInt("y") >= 72);
		game.holdUntil(RIGHT, "column 18", () -> game.getInt("posXInZone") >= 18);
		// DOWN is held until the zone name changes; the wait below then covers the end of loading.
		game.holdUntil(DOWN, "the exit", () -> game.get("currentLevelName").equals("CuththroatSquare.xml"));
		game.waitUntil("the zone", () -> !game.where().contains("loadLevel<"), 5000);
	}

	@Test
	void theSwitchOfNewUptownOpensTheWallOfRow7() throws Exception {
		// The switch (8,7), used from above, and the wall (12,7) in the wall of column 12.
		try (Game game = new Game()) {
			game.newGame();
			game.holdUntil(DOWN, "row 4", () -> game.getInt("y") >= 72);
			// 160 = column 8 × 20 px, which puts the player above the switch.
			game.holdUntil(RIGHT, "above the switch", () -> game.worldX() >= 160);
			game.hold(DOWN, 800);
			game.tap(SPACE);
			// The path gives the row before the column: cell (12,7) is the wall from the comment
			// above.
			assertEquals("false", game.get("zone.7.12.blockShow"));
			game.holdUntil(RIGHT, "column 11", () -> game.getInt("posXInZone") >= 11);
			// Single taps move the player down a little at a time until worldY reaches 130.
			while (game.worldY() < 130) {
				game.tap(DOWN);
			}
			// Getting past column 12 shows the wall no longer blocks.
			game.holdUntil(RIGHT, "through the wall", () -> game.getInt("posXInZone") >= 13);
		}
	}

	@Test
	void theBikeOfCutthroatSquareRidesAndLetsThePlayerOffFromItsRightTile() throws Exception {
		// Entry 2 of CuththroatSquare.xml (20,72) is above the bike's right tile (20,73).
		File slot = new File("save/slot3.sav");
		// The slot loads at entry 2 with every seenBoss flag set and the bike key in the
		// inventory.
		Files.writeString(slot.toPath(), "<Save currentLevelName=\"CuththroatSquare.xml\" currentLevelShowName=\"CuththroatSquare\" currentLevelId=\"2\" seenBoss=\"true;true;true;true;true;true\">"
				+ "<Player level=\"1\"><Inventory><Object objectType=\"3\" name=\"Ram Moto Key\"/></Inventory></Player></Save>");
		try (Game game = new Game()) {
			game.selectSlot(3);
			game.tap(RETURN);
			game.waitUntil("entry 2", () -> game.get("currentLevelName").equals("CuththroatSquare.xml") && !game.where().contains("loadLevel<"), 5000);
			// Single taps move the player down until they stand on row 73, the bike's tile.
			while (game.getInt("posYInZone") < 73) {
				game.tap(DOWN);
			}
			game.tap(SPACE);
			assertEquals("true", game.get("isInMoto"));
			game.holdUntil(LEFT, "a ride", () -> game.getInt("posXInZone") <= 17);
			game.tap(SPACE);
			assertEquals("false 74", game.get("isInMoto") + " " + game.get("norbVehicule.posY"));
		} finally {
			slot.delete();
		}
	}

	@Test
	void talkingToAnNpcOpensTheTalkBoxAndPagesThroughIt() throws Exception {
		try (Game game = new Game()) {
			game.newGame();
			game.holdUntil(RIGHT, "below the barman", () -> game.getInt("x") >= 94);
			game.tap(DOWN);
			assertEquals("isTalking=false", game.send("get isTalking"));
			game.tap(SPACE);
			// Each SPACE moves the talk box one step: first page with more text, then the last
			// page, then closed.
			assertEquals("isTalking=true moreText=true", game.send("get isTalking moreText"));
			game.tap(SPACE);
			assertEquals("isTalking=true moreText=false", game.send("get isTalking moreText"));
			game.tap(SPACE);
			assertEquals("isTalking=false", game.send("get isTalking"));
		}
	}

	@Test
	void theSavePointWritesTheSlotAndTheSlotPutsThePlayerBack() throws Exception {
		File slot = new File("save/slot4.sav");
		// Deleted first, so the wait below can only succeed on a file the save point writes.
		slot.delete();
		try {
			try (Game game = new Game()) {
				game.selectSlot(4);
				game.newGame();
				walkToCutthroatSquare(game);
				game.holdUntil(DOWN, "row 6", () -> game.getInt("y") >= 112);
				game.holdUntil(RIGHT, "below the save point", () -> game.getInt("x") >= 94);
				// a loaded machine may carry the player a tile too far before the key is up
				while (game.getInt("posYInZone") > 6) {
					game.tap(UP);
				}
				while (game.getInt("posXInZone") > 5) {
					game.tap(LEFT);
				}
				// The player uses the save point at (5,5) from the tile just below it.
				game.tap(UP);
				game.tap(SPACE);
				game.waitUntil("the slot file", slot::isFile, 2000);
			}
			String save = Files.readString(slot.toPath());
			// Entry 1 of CuththroatSquare.xml is the entry the newuptown exit leads to.
			assertTrue(save.contains("currentLevelName=\"CuththroatSquare.xml\" currentLevelShowName=\"CuththroatSquare\" currentLevelId=\"1\""), save);
			try (Game game = new Game()) {
				game.selectSlot(4);
				game.tap(RETURN);
				game.waitUntil("the saved zone", () -> game.get("currentLevelName").equals("CuththroatSquare.xml") && !game.where().contains("loadLevel<"), 5000);
				// Loading the slot puts the player at entry 1 (2,3), not at the save point.
				assertEquals("posXInZone=2 posYInZone=3 gameMode=2", game.send("get posXInZone posYInZone gameMode"));
			}
		} finally {
			slot.delete();
		}
	}

	@Test
	void theScreenshotKeyWritesABmp() throws Exception {
		// Deleted first, so the wait sees only a new screenshot.
		File bmp = new File("screenshot0.bmp");
		bmp.delete();
		try (Game game = new Game("main")) {
			game.newGame();
			game.tap(F12);
			game.waitUntil("screenshot0.bmp", bmp::isFile, 2000);
			// The file can exist before it is fully written, so reading it waits a little longer.
			Thread.sleep(200);
			BufferedImage image = ImageIO.read(bmp);
			assertEquals("320x200", image.getWidth() + "x" + image.getHeight());
		} finally {
			bmp.delete();
		}
	}

	@Test
	void quittingEndsTheProgramCleanly() throws Exception {
		File errors = new File("Error.log");
		// File.length gives 0 when the log does not exist, so the comparison still works.
		long errorsBefore = errors.length();
		try (Game game = new Game("main")) {
			game.newGame();
			game.tap(ESCAPE);
			assertEquals(0, game.exitCode(10000));
		}
		try (Game game = new Game("main")) {
			game.waitSlotScreen();
			game.tap(ESCAPE);
			assertEquals(0, game.exitCode(10000), "quit from the slot screen");
		}
		// Neither quit, from the game loop or from the slot screen, may make the log grow.
		assertFalse(errors.length() > errorsBefore, "nothing written to Error.log");
	}
}
