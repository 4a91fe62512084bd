/*
 * Exercises TarmakAncestor's fight rules by calling its methods directly, with no key presses or
 * child JVM. Every test shares one game, built once in start. freshZone resets the player,
 * equipment and life, reloads the written room and clears effects before each test. Tests place
 * enemies with pop and build the frame's collision list with onScreen. They then call
 * reloadWeapon, hitEnnemi, generateExplosion or manageExplosion and check life, experience, kill
 * counts, drops and effects. Private state, such as an enemy's text queue or the option list, is
 * read by reflection through field.
 */
package tol.tarmak;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tol.utils.CollisionElement;
import tol.utils.Ennemi;
import tol.utils.LifeContainer;
import tol.utils.MobType;
import tol.utils.MovingObjets;
import tol.utils.MultiPlayerPosition;
import tol.utils.OptionManager;
import tol.utils.Player;
import tol.utils.SpecialEffectManager;
import tol.utils.WeaponManager;

/**
 * The rules under the fights, through the ancestor's methods as TarmakMain.run calls them, in one
 * game (in this JVM) on a test zone of the copy of data/: player at (2,5), walls on rows 0, 11
 * and columns 0, 17, and a wall tile at (6,3).
 */
class CombatRulesTest {
	/**
	 * Static so that start builds it once for all tests; only what freshZone resets is restored
	 * between them, so a test that changes anything else must undo it itself.
	 */
	static TarmakAncestor game;
	/**
	 * A relative path, resolved against the working directory; loadLevel names the zone by file
	 * name only.
	 */
	static File zoneFile = new File("zones/combatrules.xml");

	@BeforeAll
	static void start() throws Exception {
		// Written before the game is built, so init and every loadLevel find it; CombatTest.zone
		// turns the row strings into column-major zone XML.
		Files.writeString(zoneFile.toPath(), CombatTest.zone(
				"##################",
				"#................#",
				"#................#",
				"#.....#..........#",
				"#................#",
				"#.S..............#",
				"#................#",
				"#................#",
				"#................#",
				"#................#",
				"#................#",
				"##################"));
		game = new TarmakAncestor();
		game.setMusic(false);
		game.init(true);
		// A bar of 100 gives the tests a life they can read and that freshZone can refill.
		game.lifeContainer = new LifeContainer(game.framebuffer, 100);
	}

	@AfterAll
	static void end() {
		// Deletes the written room so it does not stay among the game's zone files.
		zoneFile.delete();
	}

	@BeforeEach
	void freshZone() throws Exception {
		// A new Player drops the experience, kills, ammunition and quests left by the previous
		// test.
		game.player = new Player();
		game.weapon = null;
		game.armor = null;
		game.isPlayerDead = false;
		game.lifeContainer.setLife(100);
		// Reloading the room also drops blasts still queued, as
		// aBlastKillsLikeAShotAndLeavingTheZoneDropsIt checks.
		game.loadLevel("Test", "combatrules.xml", -1, game.ennManager, true, 0);
		// Clears the effects of earlier tests, so the blast test's count of 23 covers only its own
		// blast.
		SpecialEffectManager.getHandle().clear();
	}

	/** An enemy of mob type id on tile (zx,zy) and the frame's list of enemies on screen. */
	static Ennemi pop(int id, int zx, int zy) {
		// The test treats the last element of the manager's list as the enemy just placed.
		game.ennManager.popEnnemi(id, zx, zy, 0);
		List<?> all = game.ennManager.getEnnemis();
		return (Ennemi) all.get(all.size() - 1);
	}

	static ArrayList onScreen() throws Exception {
		// Returns the CollisionElement list of the drawn frame; hitEnnemi and the blasts take this
		// list, and a killed enemy's element is removed from it.
		return game.ennManager.drawEnnemis(game.framebuffer, 0, 16, 0, 10, 0, 0, false);
	}

	/**
	 * A linear search by identity; returns null when the object has no element, as after its
	 * death.
	 */
	static CollisionElement elementOf(ArrayList list, Object linked) {
		for (Object o : list) {
			if (((CollisionElement) o).getLinkedObject() == linked) {
				return (CollisionElement) o;
			}
		}
		return null;
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's own class, so a field declared in a
		// superclass is not found.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	void reloadingFillsTheClipFromTheReserveOfTheWeaponsAmmunition() {
		Player p = game.player;
		game.weapon = WeaponManager.getHandle().getWeapon(101); // gun, clip 12
		p.setCurrentMunitionGun(2);
		p.setMunitionGun(5);
		game.reloadWeapon();
		// The gun holds 2 with 5 in reserve; all 5 move into the clip of 12, giving 7 and 0.
		assertEquals("7:0", p.getCurrentMunitionGun() + ":" + p.getMunitionGun());
		game.weapon = WeaponManager.getHandle().getWeapon(103); // shotgun, clip 2
		p.setMunitionShotgun(10);
		game.reloadWeapon();
		// The empty shotgun clip of 2 takes 2 of the 10, leaving 8.
		assertEquals("2:8", p.getCurrentMunitionShotgun() + ":" + p.getMunitionShotgun());
		game.weapon = WeaponManager.getHandle().getWeapon(113); // assault rifle with launcher: SMG ammo
		p.setMunitionSMG(100);
		game.reloadWeapon();
		// The clip of 30 fills from the 100 SMG rounds, leaving 70.
		assertEquals("30:70", p.getCurrentMunitionSMG() + ":" + p.getMunitionSMG());
		game.weapon = WeaponManager.getHandle().getWeapon(107); // lazer rifle, clip 30
		p.setMunitionLazer(12);
		game.reloadWeapon();
		// Only 12 are in reserve for a clip of 30, so the clip gets 12 and the reserve drops to 0.
		assertEquals("12:0", p.getCurrentMunitionLazer() + ":" + p.getMunitionLazer());
		game.weapon = WeaponManager.getHandle().getWeapon(100); // knife: nothing to reload
		game.reloadWeapon();
		// Reloading the knife leaves all four pairs as they were.
		assertEquals("7:0 2:8 30:70 12:0", p.getCurrentMunitionGun() + ":" + p.getMunitionGun() + " " + p.getCurrentMunitionShotgun() + ":" + p.getMunitionShotgun() + " " + p.getCurrentMunitionSMG() + ":" + p.getMunitionSMG() + " " + p.getCurrentMunitionLazer() + ":" + p.getMunitionLazer());
	}

	@Test
	void aHitTakesLifeShowsTheNumberAndStartsTheFight() throws Exception {
		Ennemi guard = pop(57, 8, 5); // life 60
		ArrayList list = onScreen();
		// A critical hit of 7: 60 - 7 = 53. The number 7 and its crit flag are queued on the
		// enemy's sct.
		game.hitEnnemi(guard, 7, true, true, 160, 100, 3, list, elementOf(list, guard));
		assertEquals(53, guard.getLife());
		assertTrue(guard.isInCombat());
		ArrayList queue = (ArrayList) field(guard.getSct(), "inQueue");
		assertEquals("7 true", field(queue.get(0), "text") + " " + field(queue.get(0), "crit"));
		assertFalse(guard.isDying());
	}

	@Test
	void anEnemyShotOnlyWhileStunnedTakesNothingUnlessStunned() throws Exception {
		Ennemi guard = pop(57, 8, 5);
		MobType armoured = new MobType();
		armoured.setId("57");
		armoured.setLife(60);
		armoured.setOnlyShotWhileStunned(true);
		// The replacement type keeps id 57 and life 60 and adds only the stun rule.
		guard.setType(armoured);
		// While not stunned, the 7 damage is ignored. Once setStunned is called, the same hit
		// takes 60 to 53.
		game.hitEnnemi(guard, 7, false, true, 160, 100, 3, onScreen(), null);
		assertEquals(60, guard.getLife());
		guard.setStunned(true, 50);
		game.hitEnnemi(guard, 7, false, true, 160, 100, 3, onScreen(), null);
		assertEquals(53, guard.getLife());
	}

	@Test
	void atZeroLifeTheEnemyDiesGivesExperienceCountsAndDropsItsMoney() throws Exception {
		Ennemi thug = pop(1, 8, 5); // life 10, exp 10, money 5
		thug.setSelected(true);
		game.oldSelectedEnnemi = thug;
		ArrayList list = onScreen();
		// 12 damage on a life of 10 runs the kill path, so the thug also stops being
		// oldSelectedEnnemi.
		game.hitEnnemi(thug, 12, false, true, 160, 100, 3, list, elementOf(list, thug));
		assertTrue(thug.isDying(), "dying");
		assertNull(elementOf(list, thug), "out of the frame's list");
		assertNull(game.oldSelectedEnnemi, "no longer the target");
		assertEquals(10, game.player.getExp());
		assertEquals("{1=1} 1", game.player.getKillCounter() + " " + game.player.getTotalKill());
		// zone is indexed [y][x], so tile (8,5) is zone[5][8].
		assertTrue(game.zone[5][8].isBlood(), "blood on its tile");
		// OptionManager keeps its options list private, so it is read by reflection.
		ArrayList options = (ArrayList) field(OptionManager.getHandle(), "options");
		assertTrue(options.stream().anyMatch(o -> ((tol.utils.Option) o).getType() == OptionManager.MONEY_OPTION && ((tol.utils.Option) o).getMoney() == 5), "5 $ dropped");
		// A dying enemy is not killed twice.
		game.hitEnnemi(thug, 12, false, true, 160, 100, 3, list, null);
		assertEquals(10, game.player.getExp());
	}

	@Test
	void enoughExperienceRaisesTheLevelAndTheLifeBar() throws Exception {
		game.player.setExp(495); // level 2 at 500
		// The thug's 10 experience takes 495 to 505, past 500. The player reaches level 2, and
		// both the maximum and the current life become 110.
		game.hitEnnemi(pop(1, 8, 5), 10, false, true, 160, 100, 3, onScreen(), null);
		assertEquals("2 110 110", game.player.getLevel() + " " + game.lifeContainer.getMaxLife() + " " + game.lifeContainer.getLife());
	}

	@Test
	void killingAQuestEnemyMovesTheQuestOn() throws Exception {
		game.player.getQuestManager().KILL_THE_RATS = 2;
		// One 5-damage kill of mob type 8 takes the quest status from 2 to 4.
		game.hitEnnemi(pop(8, 8, 5), 5, false, true, 160, 100, 3, onScreen(), null);
		assertEquals(4, game.player.getQuestManager().KILL_THE_RATS);
	}

	/** Runs the blasts to their end; returns the frames it took. */
	static int blastOut(ArrayList list) throws Exception {
		int frames = 0;
		// The cap of 50 frames turns a blast that never ends into a failed assertion instead of a
		// hang.
		while (!game.explosions.isEmpty() && frames < 50) {
			game.manageExplosion(list);
			frames++;
		}
		return frames;
	}

	@Test
	void aBlastHurtsOnceWhatStandsWithinItsRadiusOnTheGround() throws Exception {
		Ennemi near = pop(57, 5, 4); // 1 tile from the centre (5,3)
		Ennemi far = pop(57, 9, 3); // 4 tiles
		ArrayList list = onScreen();
		// Radius 3 around (5,3). The enemy near is 1 tile away, and far is |9-5| + |3-3| = 4 tiles
		// away, out of reach.
		game.generateExplosion(5, 3, SpecialEffectManager.EFFECT_EXPLOSION, list, 3);
		// the player stands on (2,5): 3+2 = 5 tiles away, out of reach
		blastOut(list);
		assertTrue(near.getLife() >= 30 && near.getLife() <= 50, "one grenade hit of 10-20, 30 with a crit: " + near.getLife());
		assertEquals(60, far.getLife());
		assertEquals(100, game.lifeContainer.getLife());
		// Ground tiles within 3 of (5,3): the diamond of 25 tiles less the walls (6,3) and (5,0).
		assertEquals(23, SpecialEffectManager.getHandle().effect.size());
		// One more frame after the blast has ended must change nothing, which shows that each
		// target is hit once.
		int life = near.getLife();
		game.manageExplosion(list);
		assertEquals(life, near.getLife(), "the blast is over");
	}

	@Test
	void theBlastHurtsThePlayerAndPowerMultipliesTheDamage() throws Exception {
		// Centred on (3,5), one tile from the player on (2,5), with radius 1.
		game.generateExplosion(3, 5, SpecialEffectManager.EFFECT_EXPLOSION, onScreen(), 1, 3);
		blastOut(onScreen());
		int lost = 100 - game.lifeContainer.getLife();
		assertTrue(lost >= 30 && lost <= 90, "three times 10-20, or 30 with a crit: " + lost);
		// invincible is set back afterwards because freshZone does not reset it.
		game.invincible = true;
		game.generateExplosion(2, 5, SpecialEffectManager.EFFECT_EXPLOSION, onScreen(), 1);
		blastOut(onScreen());
		game.invincible = false;
		assertEquals(100 - lost, game.lifeContainer.getLife(), "invincible");
	}

	@Test
	void aBlastKillsLikeAShotAndLeavingTheZoneDropsIt() throws Exception {
		Ennemi thug = pop(1, 3, 6);
		ArrayList list = onScreen();
		// Radius 0 still reaches the thug on the centre tile, and the kill gives its 10 experience
		// as a shot would.
		game.generateExplosion(3, 6, SpecialEffectManager.EFFECT_EXPLOSION, list, 0);
		blastOut(list);
		assertTrue(thug.isDying());
		assertEquals(10, game.player.getExp());
		// This blast is still queued when loadLevel runs; the first manageExplosion after the
		// reload must leave explosions empty.
		game.generateExplosion(3, 6, SpecialEffectManager.EFFECT_EXPLOSION, list, 3);
		game.loadLevel("Test", "combatrules.xml", -1, game.ennManager, true, 0);
		game.manageExplosion(new ArrayList());
		assertTrue(game.explosions.isEmpty());
	}

	@Test
	void otherLinkedObjectsInTheListAreLeftAlone() throws Exception {
		// TarmakMulti's list links remote players, not enemies.
		CollisionElement remote = new CollisionElement();
		remote.setRect(new sdljava.video.SDLRect(40, 100, 20, 20));
		remote.setLinkedObject(new MultiPlayerPosition());
		ArrayList list = new ArrayList();
		list.add(remote);
		// With no blast queued, the remote player's element must pass through unchanged.
		game.manageExplosion(list);
		game.generateExplosion(2, 5, SpecialEffectManager.EFFECT_EXPLOSION, list, 2);
		blastOut(list);
		assertEquals(1, list.size());
	}

	@Test
	void aMissileIsDrawnWithItsTrail() throws Exception {
		MovingObjets missile = new MovingObjets(100, 100, 5, 5, 5, 0, 0, 0);
		missile.setDirection(3);
		missile.setWeaponType(15);
		// Clearing to 0 means any colour at the checked pixel comes from drawShoot.
		game.framebuffer.fillRect(0);
		game.drawShoot(missile);
		ByteBuffer b = game.framebuffer.getPixelData();
		// Pixel (100,105) of a 320-wide buffer with 4 bytes per pixel; the bytes are read in
		// reverse, so the string reads red, green, blue.
		int i = (105 * 320 + 100) * 4;
		assertEquals("240,231,72", (b.get(i + 2) & 255) + "," + (b.get(i + 1) & 255) + "," + (b.get(i) & 255));
	}
}
