/*
 * Checks that each scripted scene of the single-player game starts at the right moment and ends on
 * the confirm key. Most tests build a small walled zone around the cells they need, with startIn,
 * and load it through save slot 2. They then press keys and follow which game methods are running,
 * using scene() or where(), to see a scene start and finish. cleanUp deletes the written zone and
 * slot after each test, and restores Tarmak.properties if a test changed it.
 */
package tol.tarmak;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static tol.tarmak.Game.DOWN;
import static tol.tarmak.Game.ESCAPE;
import static tol.tarmak.Game.LEFT;
import static tol.tarmak.Game.RETURN;
import static tol.tarmak.Game.RIGHT;
import static tol.tarmak.Game.SPACE;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The scripted scenes of TarmakMain, each ended with the confirm key as a player would, in the
 * build's copy of data/. Test zone cinetest.xml (16x10, walled): start (2,2).
 */
class TarmakCinematicsTest {
	/**
	 * Written by startIn and deleted after each test; the path is relative to the working
	 * directory.
	 */
	final File zoneFile = new File("zones/cinetest.xml");
	final File slot = new File("save/slot2.sav");
	final File properties = new File("Tarmak.properties");
	/**
	 * Stays null unless a test rewrites Tarmak.properties, so cleanUp only writes the file back
	 * when it was changed.
	 */
	String savedProperties;

	@AfterEach
	void cleanUp() throws Exception {
		// File.delete returns false rather than throwing when nothing was written, so tests that
		// never call startIn can share this cleanup.
		zoneFile.delete();
		slot.delete();
		if (savedProperties != null) {
			Files.writeString(properties.toPath(), savedProperties);
		}
	}

	@Test
	void withIntroOnTheIntroAndTheTitleComeBeforeTheSlotsAndTheEndingPlaysOnQuitting() throws Exception {
		savedProperties = Files.readString(properties.toPath());
		// A plain text replacement: if the file holds no "intro=false", it is written back
		// unchanged.
		Files.writeString(properties.toPath(), savedProperties.replace("intro=false", "intro=true"));
		try (Game game = new Game("main")) {
			game.waitIn("intro", 20000);
			game.tap(RETURN);
			game.waitIn("presentationScreen", 5000);
			game.tap(RETURN);
			game.waitSlotScreen();
			game.tap(ESCAPE);
			game.waitIn("ending", 5000);
			game.tap(RETURN);
			// Exit code 0 shows that confirming the ending stops the program on its own.
			assertEquals(0, game.exitCode(10000));
		}
	}

	@Test
	void eachBossPlaysItsIntroductionOnceWhenFirstOnScreen() throws Exception {
		// The six bosses on row 8, behind a wall on row 7.
		Map<String, String> cells = new java.util.HashMap<>();
		// Boss mob ids, placed on every other column of row 8: i=0 goes to "3,8" and i=5 to
		// "13,8".
		String[] bosses = {"51", "41", "85", "30", "91", "73"};
		for (int i = 0; i < 6; i++) {
			cells.put((3 + 2 * i) + ",8", "type=\"1\" mobId=\"" + bosses[i] + "\"");
		}
		// Columns 1 to 14 cover the inside of the zone; columns 0 and 15 are already border walls.
		for (int x = 1; x < 15; x++) {
			cells.put(x + ",7", "type=\"2\" blockId=\"1\"");
		}
		try (Game game = startIn(cells, "")) {
			// A sorted set makes the check independent of play order, and an introduction played
			// twice would leave fewer than six names.
			TreeSet<String> played = new TreeSet<>();
			for (int i = 0; i < 6; i++) {
				game.waitUntil("a boss introduction", () -> scene(game) != null, 5000);
				String scene = scene(game);
				played.add(scene);
				game.tap(RETURN);
				// The next loop turn starts only once the stack names a different scene, or none.
				game.waitUntil("the end of " + scene, () -> !scene.equals(scene(game)), 2000);
			}
			assertEquals("[blackMaskBossCinematic, candymenBossCinematic, concreteBossCinematic, japaneseBossCinematic, notoriousBossCinematic, sewersBossHydraCinematic]", played.toString());
			// The pause leaves time for a repeated introduction to start before the check that
			// none is playing.
			Thread.sleep(1500);
			assertEquals(null, scene(game), "no introduction plays twice");
		}
	}

	@Test
	void theTalkThatQueuesTheBlackmaskSequencePlaysItWhenTheTalkBoxCloses() throws Exception {
		try (Game game = startIn(Map.of("2,3", "type=\"2\" blockId=\"2162\" npcId=\"14\""), "<Quest name=\"DRUG_GET\" status=\"4\"/>")) {
			game.tap(DOWN);
			game.tap(SPACE);
			// The sequence is queued while the talk box is still open, but it does not play yet.
			assertEquals("isTalking=true cinematicSequenceId=1", game.send("get isTalking cinematicSequenceId"));
			game.tap(SPACE);
			game.waitIn("cinematicSequence", 2000);
			game.tap(RETURN);
			// The loop ends once cinematicSequence has left the stack; the queued id must then
			// have been cleared.
			game.waitUntil("the game loop", () -> !game.where().contains("cinematicSequence<"), 8000);
			assertEquals("cinematicSequenceId=0", game.send("get cinematicSequenceId"));
		}
	}

	@Test
	void theBrothelSignsChoicePlaysItsScene() throws Exception {
		try (Game game = startIn(Map.of("1,2", "type=\"2\" blockId=\"21\" infoObject=\"#SEX#\""), "")) {
			game.tap(LEFT);
			game.tap(SPACE);
			game.waitIn("multichoice", 2000);
			game.tap(RETURN);
			game.waitIn("sexCinematic", 2000);
			game.tap(RETURN);
			game.waitUntil("the game loop", () -> !game.where().contains("sexCinematic<"), 2000);
			// The choice menu must not still be running under the scene once it ends.
			assertFalse(game.where().contains("multichoice<"));
		}
	}

	@Test
	void theFinalNpcsEndingSequencePlaysTheEndingAndEndsTheProgram() throws Exception {
		// Shade once the clan is crushed: SHADE21, then SHADE22, the ending marker.
		String quests = "<Quest name=\"TALK_TO_MAGE\" status=\"3\"/><Quest name=\"TALK_TO_BARMAN\" status=\"3\"/>"
				+ "<Quest name=\"FIND_THE_WEAPON\" status=\"3\"/><Quest name=\"CRUSH_THE_CLAN\" status=\"4\"/>";
		try (Game game = startIn(Map.of("3,2", "type=\"2\" blockId=\"2163\" npcId=\"10\""), quests)) {
			game.tap(RIGHT);
			game.tap(SPACE);
			// moreText=true means a second page follows, and the next SPACE leads into
			// endingCinematic.
			assertEquals("isTalking=true moreText=true", game.send("get isTalking moreText"));
			game.tap(SPACE);
			game.waitIn("endingCinematic", 2000);
			game.tap(RETURN);
			game.waitIn("ending", 5000);
			game.send("down " + RETURN);
			assertEquals(0, game.exitCode(10000));
		}
	}

	/** The scene run calls now, or null. */
	static String scene(Game game) throws Exception {
		// Method names, innermost first, split on '<', so stack[i] is the caller of stack[i - 1].
		String[] stack = game.where().split("<");
		for (int i = 1; i < stack.length; i++) {
			// Only a *Cinematic method called directly by run counts. For example,
			// "concreteBossCinematic<run<main" yields concreteBossCinematic.
			if (stack[i].equals("run") && stack[i - 1].endsWith("Cinematic")) {
				return stack[i - 1];
			}
		}
		// Also reached when the where text is empty: split then gives one element, and the loop
		// never runs.
		return null;
	}

	/** The game in cinetest.xml (cells "x,y" given, walls around), loaded from slot 2 with 100 $ and these quests. */
	Game startIn(Map<String, String> cells, String quests) throws Exception {
		StringBuilder zone = new StringBuilder("<zone width=\"16\" height=\"10\">\n");
		for (int x = 0; x < 16; x++) {
			zone.append("<column>\n");
			for (int y = 0; y < 10; y++) {
				// Border cells are always walls, so an entry in cells for a border cell is
				// ignored.
				String cell = x == 0 || y == 0 || x == 15 || y == 9 ? "type=\"2\" blockId=\"1\"" : cells.getOrDefault(x + "," + y, "type=\"1\"");
				zone.append("<zonecell id=\"0\" ").append(cell).append(x == 2 && y == 2 ? " start=\"true\"/>\n" : "/>\n");
			}
			zone.append("</column>\n");
		}
		// Written before the slot file, so loading slot 2 finds its zone.
		Files.writeString(zoneFile.toPath(), zone.append("</zone>\n"));
		Files.writeString(slot.toPath(), "<Save currentLevelName=\"cinetest.xml\" currentLevelShowName=\"NewUptown\" currentLevelId=\"-1\">"
				+ "<Player level=\"1\" money=\"100\"><Quests>" + quests + "</Quests></Player></Save>");
		Game game = new Game();
		try {
			game.selectSlot(2);
			game.tap(RETURN);
			game.waitUntil("the test zone", () -> game.get("currentLevelName").equals("cinetest.xml") && !game.where().contains("loadLevel<"), 5000);
			return game;
		} catch (Throwable t) {
			game.close();
			throw t;
		}
	}
}
