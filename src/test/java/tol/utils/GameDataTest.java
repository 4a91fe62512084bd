/*
 * Loads the game-data folder through the game's own managers and readers and checks the results
 * against raw XML element counts, text keys in both languages, and expected sprite sizes.
 * inCopyOfData runs first: it requires a working directory holding conf/zones.xml that is not the
 * source data folder, and it loads the English and French texts that assertText and the zone
 * checks read. The managers are reached through getHandle, so their state is shared between tests.
 * The tests that change it (sprites, the logger, sound init) reload it or put it back.
 * registryAndZones loads every registered zone through loadZone, checks each cell's rules, gathers
 * the kinds of content found, and then walks the exits from the start zone.
 */
package tol.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import sdljava.mixer.SDLMixer;
import sdljava.video.SDLSurface;
import sdljavax.gfx.SDLGfx;
import tol.tarmak.TarmakMultiClient;

/**
 * Loads the game-data folder through the project's own readers. The managers open their files
 * relative to the working directory, so the build runs the tests in a copy of data/
 * (target/test-data), never in data/ itself.
 */
public class GameDataTest
{
	/**
	 * Filled once in inCopyOfData and read by assertText and by the zone test, which uses the
	 * English texts to name info cells.
	 */
	static PropertyFileReader english = new PropertyFileReader();
	static PropertyFileReader french = new PropertyFileReader();

	@BeforeAll
	static void inCopyOfData() throws Exception
	{
		assertTrue(new File("conf/zones.xml").isFile(), "the working directory must be a copy of data/");
		String basedir = System.getProperty("basedir");
		// basedir is only checked when the property is set. The two folders are compared as
		// canonical paths, so a relative or linked path to data/ still fails.
		if (basedir != null)
			assertNotEquals(new File(basedir, "data").getCanonicalFile(), new File("").getCanonicalFile(), "tests must not run in data/");
		english.read("conf/texts.txt");
		french.read("conf/texts_french.txt");
	}

	/** Counts the elements the XML managers read, so a dropped entry shows. */
	static int count(String file, String element) throws Exception
	{
		// Counts elements straight from the DOM, independently of the managers, so a count a
		// manager drops differs from this one.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file)).getElementsByTagName(element).getLength();
	}

	static void assertText(String key)
	{
		assertNotNull(english.getProperty(key), "texts.txt lacks " + key);
		assertNotNull(french.getProperty(key), "texts_french.txt lacks " + key);
	}

	static void assertSize(SDLSurface s, int w, int h, String what)
	{
		assertNotNull(s, what);
		// The width and height are compared as one "WxH" string, so a failure shows both sizes at
		// once.
		assertEquals(w + "x" + h, s.getWidth() + "x" + s.getHeight(), what);
	}

	@Test
	void propertiesAndTexts()
	{
		PropertyFileReader p = new PropertyFileReader();
		// Each boolean flag must be exactly "true" or "false". parseInt throws for a speed that is
		// not a number, which fails the test before the range check.
		p.read("Tarmak.properties");
		for (String key : new String[] {"windowed", "intro", "music"})
			assertTrue(Arrays.asList("true", "false").contains(p.getProperty(key)), key);
		assertTrue(Arrays.asList("english", "francais").contains(p.getProperty("language")));
		int speed = Integer.parseInt(p.getProperty("speed"));
		assertTrue(speed >= 0 && speed <= 30);

		// The union of both key sets minus the keys found in both leaves the keys found in only
		// one language, which must be none.
		Set<Object> onlyOne = new HashSet<Object>(english.getKeys());
		onlyOne.addAll(french.getKeys());
		onlyOne.removeIf(k -> english.getKeys().contains(k) && french.getKeys().contains(k));
		assertEquals(Set.of(), onlyOne, "keys in one language only");
		// The size of getKeys is compared with the size of a set built from it, so a key appearing
		// twice makes the set smaller and fails.
		assertEquals(english.getKeys().size(), new HashSet<Object>(english.getKeys()).size(), "no key twice");
		List<String> keys = new ArrayList<String>(Arrays.asList("FOLLOW_ME", "STAY_HERE", "WOM_FOUND", "CODE_STRING54", "CODE_STRING55", "CODE_STRING60"));
		// CODE_STRING19 to CODE_STRING32 without 25, 13 keys.
		for (int i = 19; i <= 32; i++)
			if (i != 25)
				keys.add("CODE_STRING" + i);
		for (int i = 1; i <= 15; i++)
			keys.add("INVENTORY_OBJECT" + i);
		// the talks of the shipped NPCs: barman 11, guy 1, thrower 22, courier 14, Ziggie 15, Shade 10
		// and the mage 12 with his choice; the brothel sign's answer to a player without money
		for (String npc : new String[] {"BARMAN4", "GUY_OUTSIDE_START3", "THROWER6", "LIVREUR_DROGUE4", "ZIGGIE5"})
			for (int i = 1; i <= npc.charAt(npc.length() - 1) - '0'; i++)
				keys.add(npc.substring(0, npc.length() - 1) + i);
		for (int i = 1; i <= 24; i++)
			keys.add("SHADE" + i);
		keys.addAll(Arrays.asList("MAGE1", "MAGE2", "MAGE4", "MAGE5", "MAGE6", "CODE_STRING52", "CODE_STRING53", "SEX1", "SEX2", "INFO_OBJECT24"));
		for (String key : keys)
			assertText(key);
		// The text returned for BARMAN1 must differ from the key itself.
		assertNotEquals("BARMAN1", NpcManager.getHandle().getText("BARMAN1"), "NpcManager reads the texts");
		for (PropertyFileReader texts : new PropertyFileReader[] {english, french})
			assertEquals("#ENDING_SEQUENCE#", texts.getProperty("SHADE22"), "Shade's last line ends the game");
	}

	@Test
	void weaponsArmorsAndMobs() throws Exception
	{
		ArrayList weapons = WeaponManager.getHandle().getWeaponsList();
		assertEquals(count("conf/weapons.xml", "weapon"), weapons.size(), "every weapon loads");
		// Weapon 15, plus ids 100 to 126 without 119 and 120: 26 ids.
		List<Integer> ids = new ArrayList<Integer>(Arrays.asList(15));
		for (int id = 100; id <= 126; id++)
			if (id != 119 && id != 120)
				ids.add(id);
		for (int id : ids)
			assertNotNull(WeaponManager.getHandle().getWeapon(id), "weapon " + id);
		for (Object o : weapons)
		{
			Weapon w = (Weapon)o;
			// A sound id of -1 is allowed; any other id must index one of the NUM_SOUNDS sounds.
			assertTrue(w.getSoundId() >= -1 && w.getSoundId() < SoundManager.NUM_SOUNDS, w.getName());
			assertTrue(w.getFlashion() >= 0 && w.getFlashion() <= 2, w.getName());
			assertText(w.getName());
		}

		assertEquals(count("conf/armors.xml", "armor"), ArmorManager.getHandle().getArmorsList().size(), "every armor loads");
		for (int id = 1; id <= 4; id++)
		{
			assertNotNull(ArmorManager.getHandle().getArmor(id), "armor " + id);
			assertText(ArmorManager.getHandle().getArmor(id).getName());
		}

		MobTypeManager mobs = MobTypeManager.getHandle();
		assertEquals(count("conf/mobs.xml", "mob"), mobs.getMobTypeList().size(), "every mob loads");
		for (String id : "1 7 8 30 41 47 51 57 63 64 73 85 87 88 89 90 91".split(" "))
			assertNotNull(mobs.getMobType(id), "mob " + id);
		// The mob types are loaded again before the per-mob checks, which read sprites through
		// mobs.get.
		mobs.load();
		for (Object o : mobs.getMobTypeList())
		{
			MobType m = (MobType)o;
			assertNotNull(WeaponManager.getHandle().getWeapon(m.getWeaponId()), "weapon of mob " + m.getId());
			if (m.getSplitInto() != 0)
				assertNotNull(mobs.getMobType("" + m.getSplitInto()), "split of mob " + m.getId());
			// A mob's sheet is 400 pixels wide and 20 high per unit of size. For example a 2x1 mob
			// gives 800x20.
			assertSize(mobs.get(m.getId()).getSurface(), 400 * m.getSizeX(), 20 * m.getSizeY(), "sprite of mob " + m.getId());
			assertEquals(40, mobs.getMobIcon(m.getId()).getIconWidth());
		}
	}

	@Test
	void everySoundAndMusicLoads() throws Exception
	{
		SoundManager sm = SoundManager.getHandle();
		// After init(false) every one of the NUM_SOUNDS slots must be loaded. After init(true)
		// every name in musicNames must load with SDLMixer. The last init(false) is the same call
		// the zone test makes.
		sm.init(false);
		for (int i = 0; i < SoundManager.NUM_SOUNDS; i++)
			assertNotNull(sm.sounds[i], "sound " + i);
		sm.init(true);
		for (String music : sm.musicNames)
			assertNotNull(SDLMixer.loadMUS(music));
		sm.init(false);
		PropertyFileReader conf = new PropertyFileReader();
		conf.read("conf/sounds.conf");
		// DOOR shows that sounds.conf was read at all. Every key in it must then have an entry in
		// externalSound.
		assertTrue(conf.getKeys().contains("DOOR"));
		for (Object key : conf.getKeys())
			assertNotNull(sm.externalSound.get(key), "sound " + key);
	}

	@Test
	void theSaveFragmentHoldsEveryQuest() throws Exception
	{
		QuestManager quests = new QuestManager();
		// One quest is set to DONE so that not every status is the default value. Each public
		// non-static field must appear in the save string as a Quest element with its current int
		// value.
		quests.OPEN_METRO_STATION = QuestManager.DONE;
		for (Field f : QuestManager.class.getFields())
			if (!Modifier.isStatic(f.getModifiers()))
				assertTrue(quests.getSaveString().contains("<Quest name=\"" + f.getName() + "\" status=\"" + f.getInt(quests) + "\"/>"), f.getName());
	}

	@Test
	void theLogGoesOnWithoutItsFile() throws Exception
	{
		// a folder in the log file's place: it cannot be opened, even by root
		File log = new File("Tarmak.log"), kept = new File("Tarmak.log.kept");
		// The current logger is kept, and handle is set to null so getHandle builds a new logger
		// against the directory. The test passes if logging and release throw nothing. The finally
		// block removes the directory, puts back any renamed log, and restores the old logger.
		TarmakLogger open = TarmakLogger.handle;
		boolean had = log.renameTo(kept);
		assertTrue(log.mkdir());
		try
		{
			TarmakLogger.handle = null;
			TarmakLogger.getHandle().log("Game saved in slot0", TarmakLogger.IMPORTANT);
			TarmakLogger.getHandle().release();
		}
		finally
		{
			log.delete();
			if (had)
				kept.renameTo(log);
			TarmakLogger.handle = open;
		}
	}

	@Test
	void aSpriteColourIsReadFromThatSprite() throws Exception
	{
		ZoneSprites sprites = ZoneSprites.getHandle();
		sprites.load();
		// sprite 17 is row 1, column 1 of the block sheet
		SDLGfx.boxRGBA(sprites.blocks1, 20, 20, 39, 39, 255, 0, 0, 255);
		assertNotEquals(sprites.getPixelColor(0, 2), sprites.getPixelColor(17, 2));
		assertEquals(sprites.getPixelColor(0, 2), sprites.getPixelColor(16, 2));
		sprites.load();
	}

	@Test
	void everyPlaceholderLoads() throws Exception
	{
		ZoneSprites.getHandle().load();
		// Each of the four texture sheets is 320 pixels wide, 16 tiles of 20 pixels.
		for (SDLSurface s : new SDLSurface[] {ZoneSprites.getHandle().blocks1, ZoneSprites.getHandle().blocks2, ZoneSprites.getHandle().blocks3, ZoneSprites.getHandle().grounds})
			assertSize(s, 320, 4660, "texture sheet");
		assertSize(ZoneSprites.getHandle().empty, 20, 20, "empty");

		TextGenerator tg = TextGenerator.getHandle();
		for (SDLSurface s : new SDLSurface[] {tg.alphabetSurface, tg.alphabetSurfaceRed, tg.alphabetSurfaceYellow, tg.alphabetSurfaceLightGrey, tg.alphabetSurfaceGrey})
			assertSize(s, 383, 9, "alphabet");
		for (int npc : new int[] {7, 10, 11, 12, 15, 16, 18, 21, 22, 25, 27, 28, 29, 30})
			assertSize(NpcManager.getHandle().getNpcFace(npc), 40, 40, "face " + npc);

		PlayerLookManager looks = PlayerLookManager.getHandle();
		looks.load(null);
		for (int i = 0; i <= 4; i++)
		{
			// 5 directions: the dead hero turns on the fifth (TarmakMain's deadTurnCounter)
			assertSize(looks.playerSprites[i].getSurface(), 400, 20, "hero " + i);
			assertSize(looks.playerSpritesArmor[i].getSurface(), 400, 20, "armored hero " + i);
			assertSize(looks.playerShootSprites[i].getSurface(), 240, 20, "hero shoot " + i);
			assertSize(looks.playerShootSpritesArmor[i].getSurface(), 240, 20, "armored hero shoot " + i);
		}
		// The special looks sit in the same playerSprites array at the index each constant gives.
		assertSize(looks.playerSprites[PlayerLookManager.MATRIX_LOOK].getSurface(), 400, 20, "matrix look");
		assertSize(looks.playerSprites[PlayerLookManager.ROBOT_LOOK].getSurface(), 400, 20, "robot look");
		assertSize(looks.playerSprites[PlayerLookManager.MOTO_LOOK].getSurface(), 800, 40, "moto look");

		ItemManager.getHandle().load(null);
		assertSize(ItemManager.getHandle().items, 320, 160, "items");
		SpecialEffectManager.getHandle().initialize(null);
		for (Sprite s : SpecialEffectManager.getHandle().getEffectSprites())
			assertSize(s.getSurface(), 100, 20, "effect");
		assertSize(SpecialEffectManager.getHandle().smoke.getSurface(), 80, 40, "smoke");

		// the sprites TarmakMain, TarmakMulti and EnnemisManager load by name
		String[] sprites = {"images/shot1 5 5", "images/shot2 5 5", "images/shot3 5 5", "images/shot4 5 5", "images/grenade 80 20",
				"anims/hacker 320 20", "anims/thrower 320 20", "anims/shade 320 20", "anims/medic 320 20", "anims/shadeShoot 240 20",
				"anims/throwerShoot 240 20", "anims/flashion 80 20", "anims/flashion2 80 20", "anims/flashion3 80 20",
				"anims/heroSmoke 80 20", "anims/heroSmokearmor 80 20"};
		for (String s : sprites)
		{
			// Each entry is "path width height". The path gets ".gif" added and is loaded as a
			// Sprite.
			String[] f = s.split(" ");
			assertSize(new Sprite(null, f[0] + ".gif", 3).getSurface(), Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[0]);
		}
		// Swing-only images of the Configurator and the Editor
		for (String s : new String[] {"images/turf2.gif", "start.gif", "images/empty.gif"})
			assertTrue(new ImageIcon(s).getIconWidth() > 0, s);
	}

	/** Reads zones/file as the zone readers do, checking the column and cell counts. */
	static TarmakZoneCell[][] loadZone(String file) throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("zones/" + file));
		Node root = doc.getDocumentElement();
		// The root element must be "zone", in any letter case. Every zone must be at least 17x11,
		// have one column element per unit of width, and have width times height cells.
		assertEquals("zone", root.getNodeName().toLowerCase());
		int width = Integer.parseInt(root.getAttributes().getNamedItem("width").getNodeValue());
		int height = Integer.parseInt(root.getAttributes().getNamedItem("height").getNodeValue());
		assertTrue(width >= 17 && height >= 11, file + " is at least 17x11");
		assertEquals(width, doc.getElementsByTagName("column").getLength(), file + " columns");
		assertEquals(width * height, doc.getElementsByTagName("zonecell").getLength(), file + " cells");

		// The same file is then loaded by CinematicManager, whose grid must match the XML's size
		// and have no null cell. The array returned is indexed [y][x].
		CinematicManager cm = CinematicManager.getHandle(null);
		cm.setZone(file);
		assertEquals(width + "x" + height, cm.zoneWidth + "x" + cm.zoneHeight, file);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				assertNotNull(cm.zone[y][x], file + " cell " + x + "," + y);
		return cm.zone;
	}

	@Test
	void registryAndZones() throws Exception
	{
		GameZoneHandler gzh = GameZoneHandler.getHandle();
		gzh.reload();
		Vector<String> names = gzh.getZonesNames();
		// Index 0 is an empty name, so the registered zones are the names from index 1 on.
		assertEquals("", names.get(0), "index 0 is the Editor's 'no link'");
		assertEquals(count("conf/zones.xml", "zone") + 1, names.size(), "every zone loads");
		assertTrue(names.contains(gzh.getStartZoneName()));

		HashMap<String, TarmakZoneCell[][]> zones = new HashMap<String, TarmakZoneCell[][]>();
		for (String name : names.subList(1, names.size()))
		{
			// A screen name starting with ZONE_ is a text key and must exist in both languages.
			if (gzh.getScreenName(name).startsWith("ZONE_"))
				assertText(gzh.getScreenName(name));
			zones.put(name, loadZone(gzh.getFileName(name)));
		}

		// Sounds are loaded so that externalSound can be checked against each cell's sound key.
		SoundManager.getHandle().init(false);
		Set<String> kinds = new HashSet<String>();
		for (String name : zones.keySet())
		{
			TarmakZoneCell[][] z = zones.get(name);
			// The ids of this zone's objects, kept as strings so they can be matched with the
			// tokens of a switch's id lists.
			HashSet<String> objectIds = new HashSet<String>();
			for (TarmakZoneCell[] row : z)
				for (TarmakZoneCell c : row)
					if (c.getObjectId() > 0)
						objectIds.add("" + c.getObjectId());
			for (int y = 0; y < z.length; y++)
				for (int x = 0; x < z[y].length; x++)
				{
					TarmakZoneCell c = z[y][x];
					String at = name + " " + x + "," + y;
					// Every cell in the outer ring must be a BLOCK, and a cell with an NPC,
					// seller, world object, info text or action must also be a BLOCK.
					boolean border = x == 0 || y == 0 || y == z.length - 1 || x == z[y].length - 1;
					if (border)
						assertEquals(TarmakZoneCell.BLOCK, c.getType(), at + " border");
					boolean interacts = c.getNpcId() > 0 || c.getSelledId() > 0 || c.getWorldObjectId() > 0 || !c.getInfoObject().equals("") || !c.getActionId().equals("");
					if (interacts)
						assertEquals(TarmakZoneCell.BLOCK, c.getType(), at + " interaction needs a block");
					assertTrue(c.getNpcId() >= 0 && c.getNpcId() < NpcManager.MAX_NPC, at);
					assertTrue(c.getSelledId() >= 0 && c.getSelledId() <= 5, at);
					assertTrue(c.getWorldObjectId() >= 0 && c.getWorldObjectId() < WorldObjectsManager.ARRAY_SIZE, at);
					if (c.isExit())
					{
						assertFalse(border, at + " exit off the border");
						// An exit must leave from inside the ring, name a loaded zone, and point
						// to an entry id that this zone holds.
						assertTrue(zones.containsKey(c.getExitZone()), at + " exit to " + c.getExitZone());
						assertTrue(hasEntry(zones.get(c.getExitZone()), c.getExitZoneEntryId()), at + " entry " + c.getExitZoneEntryId());
						kinds.add("exit");
					}
					for (String key : new String[] {c.getInfoObject(), c.getActivateText(), c.getNoActivateText()})
						if (!key.equals(""))
							assertText(key);
					if (!c.getSoundKey().equals(""))
						assertNotNull(SoundManager.getHandle().externalSound.get(c.getSoundKey()), at + " sound");
					// StringTokenizer skips empty pieces. For example an empty actionId with
					// actionShowId "7" gives ",7" and a single token "7", which must be an object
					// id of the same zone.
					for (StringTokenizer ids = new StringTokenizer(c.getActionId() + "," + c.getActionShowId(), ","); ids.hasMoreTokens();)
						assertTrue(objectIds.contains(ids.nextToken()), at + " switch target");
					// split drops trailing empty pieces but keeps leading ones. For example "3,"
					// gives ["3"] and ",5" gives ["", "5"], and the empty piece is skipped.
					for (String mob : (c.getMobId() + "," + c.getEnnemiSpawnId()).split(","))
						if (!mob.equals(""))
							assertNotNull(MobTypeManager.getHandle().getMobType(mob), at + " mob " + mob);
					if (c.getMultiOptionType() == 1)
						assertNotNull(WeaponManager.getHandle().getWeapon(c.getMultiOptionSubType()), at + " pickup");
					if (c.isStart()) kinds.add("start");
					if (c.getEntryID() > 0) kinds.add("entry");
					if (c.getEntryID() == 999) kinds.add("teleport arrival");
					if (c.getNpcId() > 0) kinds.add("npc " + c.getNpcId());
					if (c.getSelledId() > 0) kinds.add("seller");
					if (c.getWorldObjectId() > 0) kinds.add("object " + c.getWorldObjectId());
					// An info cell counts as "tutorial" when its English text is the #TUTORIAL#
					// marker, and as "info" otherwise.
					if (!c.getInfoObject().equals("")) kinds.add(english.getPropertyString(c.getInfoObject()).equals("#TUTORIAL#") ? "tutorial" : "info");
					if (!c.getActionId().equals("") || !c.getActionShowId().equals("")) kinds.add("switch");
					if (c.isExit() && c.getLookSwitch() == 1) kinds.add("matrix exit");
					if (!c.getMobId().equals("") && !c.getEnnemiDrop().equals("")) kinds.add("enemy drop");
					if (!c.getMobId().equals("") && Arrays.asList(9, 10).contains(MobTypeManager.getHandle().getMobType(c.getMobId()).getType())) kinds.add("knock-back");
					if (!c.getEnnemiSpawnId().equals("")) kinds.add("spawner");
					if (c.getRollingCarpetDirection() > 0) kinds.add("conveyor");
					if (c.isSlowed()) kinds.add("slow");
					if (c.getMultiOptionType() > 0) kinds.add("pickup " + c.getMultiOptionType());
				}
		}
		// barman 11, follower 22 (thrower), cinematic 14 (courier), chest 2, save point and
		// teleporter 4 and 5, moto key 55
		String[] wanted = {"start", "entry", "exit", "teleport arrival", "npc 11", "npc 22", "npc 14", "seller", "object 2", "object 4",
				"object 5", "object 55", "info", "tutorial", "switch", "matrix exit", "enemy drop", "knock-back", "spawner", "conveyor", "slow", "pickup 1", "pickup 2", "pickup 3", "pickup 4"};
		// Each kind must occur in at least one registered zone.
		for (String kind : wanted)
			assertTrue(kinds.contains(kind), "some zone holds: " + kind);

		// the zones a player walks to from the start, through the exits, hold the six bosses, Shade
		// 10, the mage 12, Ziggie 15, the brothel sign, the desert and rain
		List<String> reached = new ArrayList<String>(Arrays.asList(gzh.getStartZoneName()));
		Set<String> met = new HashSet<String>();
		// A breadth-first walk over exits. The list grows while it is read, and a zone is added
		// only when it is not yet in the list, so each reachable zone is visited once.
		for (int i = 0; i < reached.size(); i++)
		{
			String file = gzh.getFileName(reached.get(i));
			met.add(file);
			// The raw XML is parsed again because rain is read from the root element's rain
			// attribute.
			if (DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("zones/" + file)).getDocumentElement().getAttribute("rain").equals("true"))
				met.add("rain");
			for (TarmakZoneCell[] row : zones.get(reached.get(i)))
				for (TarmakZoneCell c : row)
				{
					if (c.isExit() && !reached.contains(c.getExitZone()))
						reached.add(c.getExitZone());
					// Every cell adds its mob, NPC and English info text to met, including the
					// empty ones, so met only needs to contain each wanted entry.
					met.add("mob " + c.getMobId());
					met.add("npc " + c.getNpcId());
					met.add(english.getPropertyString(c.getInfoObject()));
				}
		}
		for (String kind : "mob 30,mob 41,mob 51,mob 73,mob 85,mob 91,npc 10,npc 12,npc 15,#SEX#,desert.xml,rain".split(","))
			assertTrue(met.contains(kind), "a player walks to: " + kind);
	}

	@Test
	void placesTheCodeNames() throws Exception
	{
		GameZoneHandler gzh = GameZoneHandler.getHandle();
		Vector<String> names = gzh.getZonesNames();
		// The map name the multiplayer client uses must be one of the registered zones.
		assertTrue(names.contains(new TarmakMultiClient().getMap()), "the multiplayer map is registered");
		Set<String> files = new HashSet<String>();
		for (String name : names.subList(1, names.size()))
			files.add(gzh.getFileName(name));
		// file names the code compares with or opens (NpcManager, NorbergVehicule, TarmakWars)
		assertTrue(files.containsAll(Arrays.asList("newuptown.xml", "CuththroatSquare.xml")));
		// the motorbike waits on two floor cells of the file NorbergVehicule names
		NorbergVehicule moto = new NorbergVehicule();
		TarmakZoneCell[][] motoZone = loadZone(moto.getInitialZoneName());
		// The cell at the motorbike's starting position and the cell to its right must both be
		// GROUND.
		for (int dx = 0; dx <= 1; dx++)
			assertEquals(TarmakZoneCell.GROUND, motoZone[moto.getInitialPosY()][moto.getInitialPosX() + dx].getType());
		// TarmakWars places its team on entry 1 of newuptown.xml and the cell on its right
		TarmakZoneCell[][] wars = loadZone("newuptown.xml");
		boolean team = false;
		for (int y = 0; y < wars.length; y++)
			for (int x = 0; x + 1 < wars[y].length; x++)
				team |= wars[y][x].getEntryID() == 1 && wars[y][x + 1].getType() == TarmakZoneCell.GROUND;
		assertTrue(team);
	}

	static boolean hasEntry(TarmakZoneCell[][] zone, int entryId)
	{
		for (TarmakZoneCell[] row : zone)
			for (TarmakZoneCell c : row)
				if (c.getEntryID() == entryId)
					return true;
		return false;
	}
}
