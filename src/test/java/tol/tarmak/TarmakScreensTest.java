/*
 * Drives the single-player game by key taps in a separate GameDriver process and checks its
 * screens through pixels and named fields. Tests that need a set inventory or zone write a save
 * into slot 2 and load it, and the others start a new game. Each test opens a screen, checks what
 * it shows or what a choice changes, then closes it and uses assertInGame to check that play has
 * resumed with no screen open. Save files written or produced by a test are deleted in finally
 * blocks.
 */
package tol.tarmak;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tol.tarmak.Game.DOWN;
import static tol.tarmak.Game.ESCAPE;
import static tol.tarmak.Game.LEFT;
import static tol.tarmak.Game.RETURN;
import static tol.tarmak.Game.RIGHT;
import static tol.tarmak.Game.SPACE;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The screens of the single-player game (inventory, shop, quest log, map, statistics) and teleport
 * travel, played through their keys in a fresh game each (a GameDriver child JVM) in the build's
 * copy of data/. Screen rows of the inventory start at y 25, 12 px apart, with the icon at x 40.
 */
class TarmakScreensTest {
	/**
	 * Key codes tapped to open and close the inventory (I), map (M), quest log (Q) and statistics
	 * (S).
	 */
	static final int I = 105, M = 109, Q = 113, S = 115;
	/**
	 * The colour string read back from a black pixel.
	 */
	static final String BLACK = "0,0,0";

	/** A slot file (slot 2) with the player's inventory, and the game loaded from it. */
	static Game loadSlot(String zoneFile, String objects) throws Exception {
		// The save holds the zone file, a display name, id -1, six boss flags and a level 1 player
		// with no money and 100 life; objects is inserted as it stands, as the inventory XML.
		Files.writeString(new File("save/slot2.sav").toPath(), "<Save currentLevelName=\"" + zoneFile
				+ "\" currentLevelShowName=\"Test\" currentLevelId=\"-1\" seenBoss=\"false;false;false;false;false;false\"><Player level=\"1\" money=\"0\" life=\"100\"><Inventory>"
				+ objects + "</Inventory></Player></Save>");
		Game game = new Game();
		// Selecting slot 2 and pressing Return loads the save written above.
		game.selectSlot(2);
		game.tap(RETURN);
		// Waits both for the zone name and for where() to stop reporting loadLevel, so the test
		// starts only after loading ends.
		game.waitUntil("the saved zone", () -> game.get("currentLevelName").equals(zoneFile) && !game.where().contains("loadLevel<"), 5000);
		return game;
	}

	static void assertInGame(Game game) throws Exception {
		// The short pause lets the closing key take effect before the flags are read.
		Thread.sleep(100);
		assertEquals("isInventory=false isVendor=0 isQuestLog=false isMap=false isStats=false", game.send("get isInventory isVendor isQuestLog isMap isStats"));
		// where() must report none of the screen methods, so a screen that is still drawing fails
		// even if its flag was cleared.
		assertFalse(game.where().matches(".*(inventory|vendor|questLog|showMap|showStats)<.*"), game.where());
	}

	@Test
	void theInventoryListsTheObjectsAndEquipsAWeaponShownInTheHud() throws Exception {
		try (Game game = loadSlot("newuptown.xml", "<Object objectType=\"1\" id=\"100\" current=\"current\"/><Object objectType=\"4\" consumableType=\"1\" nbr=\"2\"/><Object objectType=\"1\" id=\"126\"/>")) {
			assertEquals("weapon=Knife", game.send("get weapon"));
			game.tap(I);
			game.waitIn("inventory", 2000);
			// Rows 0 to 2 hold the three entries and must show an icon at mid-row (y 31, 43 and
			// 55); row 3 (y 67) must stay black.
			for (int row = 0; row < 4; row++) {
				String icon = game.send("pixel 44 " + (25 + row * 12 + 6));
				assertTrue(row < 3 ? !icon.equals(BLACK) : icon.equals(BLACK), "icon of row " + row + ": " + icon);
			}
			// Moves the cursor down until the third entry, index 2, is selected.
			while (game.getInt("multiChoiceSelected") < 2) {
				game.tap(DOWN);
			}
			game.tap(SPACE);
			// Equipping the third entry makes it the weapon, with small image 24 for the HUD.
			assertEquals("weapon=Bat weapon.smallImageId=24", game.send("get weapon weapon.smallImageId"));
			game.tap(I);
			assertInGame(game);
			assertNotEquals(BLACK, game.send("pixel 9 24"), "the weapon icon of the HUD");
		} finally {
			new File("save/slot2.sav").delete();
		}
	}

	@Test
	void aMedkitHeals() throws Exception {
		// In the shipped desert the sun takes 2 life every 51 frames from a player on foot.
		try (Game game = loadSlot("desert.xml", "<Object objectType=\"4\" consumableType=\"1\" nbr=\"1\"/>")) {
			// Life must drop below 100 first, since healing on full life would show no change.
			game.waitUntil("a sunburn", () -> game.getInt("lifeContainer.life") < 100, 5000);
			game.tap(I);
			game.waitIn("inventory", 2000);
			int life = game.getInt("lifeContainer.life");
			game.tap(SPACE);
			// Expected life is the value read before, plus 25, capped at 100: 98 gives 100 and 74
			// gives 99. Using the only item empties the inventory.
			assertEquals("lifeContainer.life=" + Math.min(100, life + 25) + " player.inventory.size=0", game.send("get lifeContainer.life player.inventory.size"));
			game.tap(ESCAPE);
			assertInGame(game);
		} finally {
			new File("save/slot2.sav").delete();
		}
	}

	@Test
	void theShopSellsForItsPriceRefusesWithoutMoneyAndBuysBack() throws Exception {
		try (Game game = new Game()) {
			game.newGame();
			// The weapon seller of New Uptown stands at (5,11); the player starts at (2,2) with 10 $.
			game.holdUntil(DOWN, "row 10", () -> game.getInt("posYInZone") >= 10);
			// The sum currentZonePos * 20 + currentDepl + x must reach 96 before the player stops
			// above the seller.
			game.holdUntil(RIGHT, "above the seller", () -> game.getInt("currentZonePos") * 20 + game.getInt("currentDepl") + game.getInt("x") >= 96);
			game.tap(DOWN);
			game.tap(SPACE);
			game.waitIn("vendor", 2000);
			assertEquals("isVendor=1 player.money=10 player.inventory.size=0", game.send("get isVendor player.money player.inventory.size"));
			// The first item costs all 10 $ and adds the knife.
			game.tap(SPACE);
			assertEquals("player.money=0 player.inventory=[Knife]", game.send("get player.money player.inventory"));
			game.tap(DOWN);
			game.tap(SPACE);
			// With 0 $ left the next item is refused, and money and inventory stay unchanged.
			assertEquals("player.money=0 player.inventory=[Knife] vendorMessage=Not enough money!", game.send("get player.money player.inventory vendorMessage"));
			// Right switches to the other side of the shop, where selling the knife gives 5 $.
			game.tap(RIGHT);
			game.tap(SPACE);
			assertEquals("player.money=5 player.inventory=[]", game.send("get player.money player.inventory"));
			// Left goes back to the buying side before Escape closes the shop.
			game.tap(LEFT);
			game.tap(ESCAPE);
			assertInGame(game);
		}
	}

	@Test
	void theQuestLogListsTheQuestsBegunInTalks() throws Exception {
		try (Game game = new Game()) {
			game.newGame();
			game.tap(Q);
			game.waitIn("questLog", 2000);
			// Pixel (40,42) stays black while the log has no quest.
			assertEquals(BLACK, game.send("pixel 40 42"), "no quest yet");
			game.tap(Q);
			assertInGame(game);
			// The man of (8,3) sends the player to the club.
			game.holdUntil(RIGHT, "above the man", () -> game.getInt("x") >= 154);
			game.tap(DOWN);
			// Space advances the talk until isTalking is false; the do-while makes the first Space
			// start the talk.
			do {
				game.tap(SPACE);
			} while (game.get("isTalking").equals("true"));
			assertEquals("2", game.get("player.questManager.FIND_THE_K_CLUB"));
			game.tap(Q);
			game.waitIn("questLog", 2000);
			assertNotEquals(BLACK, game.send("pixel 40 42"), "the face of the man, under the chapter");
			assertNotEquals(BLACK, game.send("pixel 56 40"), "the text of the quest");
			game.tap(Q);
			assertInGame(game);
		}
	}

	@Test
	void theMapAndTheStatisticsOpenAndClose() throws Exception {
		try (Game game = new Game()) {
			game.newGame();
			game.tap(M);
			game.waitIn("showMap", 2000);
			// New Uptown is 20x24 tiles, drawn at 6 px a tile from (45,33); its border is wall.
			game.waitUntil("the map drawn", () -> game.send("pixel 46 34").equals("180,180,180"), 2000);
			assertEquals("60,60,60", game.send("pixel 53 41"));
			// Right on the map moves to the inventory screen; Left comes back before M closes the
			// map.
			game.tap(RIGHT);
			assertEquals("isInventory=true isMap=false", game.send("get isInventory isMap"));
			game.tap(LEFT);
			game.tap(M);
			assertInGame(game);
			game.tap(S);
			game.waitIn("showStats", 2000);
			assertNotEquals(BLACK, game.send("pixel 26 31"), "the first line");
			game.tap(S);
			assertInGame(game);
		}
	}

	@Test
	void aTeleporterTakesThePlayerToItsZone() throws Exception {
		try (Game game = new Game()) {
			game.newGame();
			// The pad of New Uptown is at (17,2), its arrival cell at (17,3).
			game.holdUntil(RIGHT, "the pad", () -> game.getInt("posXInZone") >= 16);
			// After column 16 is reached, Right is held 300 ms more to step onto the pad.
			game.hold(RIGHT, 300);
			game.tap(SPACE);
			// Using the pad writes save/slot0.sav, so the file shows that the pad took effect.
			game.waitUntil("the pad to be used", () -> new File("save/slot0.sav").isFile(), 2000);
			TarmakMainTest.walkToCutthroatSquare(game);
			game.tap(M);
			game.waitIn("showMap", 2000);
			// Space on the map starts the teleport.
			game.tap(SPACE);
			game.waitUntil("the arrival", () -> game.get("isTeleporting").equals("false") && game.get("currentLevelName").equals("newuptown.xml"), 10000);
			assertEquals("posXInZone=17 posYInZone=3", game.send("get posXInZone posYInZone"));
			assertInGame(game);
		} finally {
			new File("save/slot0.sav").delete();
		}
	}
}
