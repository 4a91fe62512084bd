/*
 * Loads mob type definitions from conf/mobs.xml into MobType objects through one lazily created
 * shared instance, then hands out sprites, types and icons by mob id. The private constructor
 * reads and parses the file and fills mobTypeList. load() must then be called to build one Sprite
 * per type into mobTypesBlocks and the fallback empty sprite, so get depends on load having run.
 * getMobType and getMobIcon read only the parsed list, and getMobIcon caches each icon it builds.
 * reload swaps the shared instance for a freshly parsed one whose sprites and icon cache start
 * empty.
 */
package tol.utils;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import sdljava.SDLException;
import sdljava.video.SDLSurface;

/**
 * <p>
 * Description: tile Sprite base Games Engine static handle to game Mobs
 * </p>
 */
public class MobTypeManager
{
	/**
	 * HashMap containing the Sprite of each mob type, with map key = mob type
	 * id and value = Sprite of the mob type
	 */
	HashMap mobTypesBlocks = new HashMap();

	/**
	 * the single instance of this class
	 */
	private static MobTypeManager handle = null;

	/**
	 * framebuffer given to the Sprite constructor when loading the mob
	 * sprites
	 */
	SDLSurface framebuffer = null;

	/** used for all internal business */
	ArrayList mobTypeList = new ArrayList();

	/**
	 * Returned by get for ids with no sprite; it stays null until load() finishes, so before that
	 * get returns null for any id.
	 */
	Sprite empty;

	/**
	 * Constructor, instanciates all the mob types from conf/mobs.xml
	 */
	private MobTypeManager()
	{
		// Any exception is caught below, such as a missing file, a missing required attribute or a
		// non-integer value. Mobs already added stay in mobTypeList, and every mob after the
		// failing one is dropped.
		try
		{
			// load
			FileInputStream fis = new FileInputStream("conf/mobs.xml");
			// The whole file is buffered in memory in 16384-byte chunks before parsing.
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[16384];
			int iNbByteRead = -1;
			while ((iNbByteRead = fis.read(buffer)) != -1)
				{
					bout.write(buffer, 0, iNbByteRead);
				}
			fis.close();
			// new String(byte[]) decodes with the platform default charset, so non-ASCII text in
			// the file depends on the machine running it.
			String file = new String(bout.toByteArray());
			bout.close();
			StringReader reader = new StringReader(file);
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// external entities are not resolved
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			Document doc = factory
					.newDocumentBuilder().parse(new InputSource(reader));
			// browse into mobs
			NodeList rootChilds = doc.getChildNodes();
			// Only a top-level node whose name is "mobs", in any letter case, is browsed. A file
			// whose root element has another name yields an empty list without any exception.
			for (int i = 0; i < rootChilds.getLength(); i++)
				{
					Node n = rootChilds.item(i);
					if (n.getNodeName().equalsIgnoreCase("mobs"))
						{
							NodeList elementChilds = n.getChildNodes();
							for (int j = 0; j < elementChilds.getLength(); j++)
								{
									Node n2 = elementChilds.item(j);
									// Children with another name, including whitespace text nodes
									// between elements, are skipped.
									if (n2.getNodeName().equalsIgnoreCase("mob"))
										{
											// mob
											MobType mobType = new MobType();
											// id, life, speed, type, fileNameStart, name, weapon,
											// agroRange, exp, faction and shootType are required.
											// If one is absent, getNamedItem returns null and the
											// dereference throws, which ends parsing of this mob
											// and all later ones.
											mobType.setId(n2.getAttributes()
													.getNamedItem("id")
													.getNodeValue());
											mobType
													.setLife(Integer
															.parseInt(n2
																	.getAttributes()
																	.getNamedItem(
																			"life")
																	.getNodeValue()));
											mobType
													.setSpeed(Integer
															.parseInt(n2
																	.getAttributes()
																	.getNamedItem(
																			"speed")
																	.getNodeValue()));
											mobType
													.setType(Integer
															.parseInt(n2
																	.getAttributes()
																	.getNamedItem(
																			"type")
																	.getNodeValue()));
											mobType
													.setFileNameStart(n2
															.getAttributes()
															.getNamedItem(
																	"fileNameStart")
															.getNodeValue());
											mobType.setName(n2.getAttributes()
													.getNamedItem("name")
													.getNodeValue());
											mobType
													.setWeaponId(Integer
															.parseInt(n2
																	.getAttributes()
																	.getNamedItem(
																			"weapon")
																	.getNodeValue()));
											mobType
													.setAgroRange(Integer
															.parseInt(n2
																	.getAttributes()
																	.getNamedItem(
																			"agroRange")
																	.getNodeValue()));
											mobType
													.setExp(Integer
															.parseInt(n2
																	.getAttributes()
																	.getNamedItem(
																			"exp")
																	.getNodeValue()));
											mobType
													.setFaction(Integer
															.parseInt(n2
																	.getAttributes()
																	.getNamedItem(
																			"faction")
																	.getNodeValue()));
											mobType
													.setShootType(Integer
															.parseInt(n2
																	.getAttributes()
																	.getNamedItem(
																			"shootType")
																	.getNodeValue()));
											// Optional attributes are tested for presence first.
											// When one is absent, the MobType keeps whatever value
											// it had on construction.
											if (n2.getAttributes().getNamedItem(
													"sizeX") != null)
												{
													mobType
															.setSizeX(Integer
																	.parseInt(n2
																			.getAttributes()
																			.getNamedItem(
																					"sizeX")
																			.getNodeValue()));
												}
											if (n2.getAttributes().getNamedItem(
													"sizeY") != null)
												{
													mobType
															.setSizeY(Integer
																	.parseInt(n2
																			.getAttributes()
																			.getNamedItem(
																					"sizeY")
																			.getNodeValue()));
												}
											// Flags are set true only by the exact lowercase text
											// "true". "TRUE" or "1" set false.
											if (n2.getAttributes()
													.getNamedItem("smokeAfter") != null)
												{
													mobType
															.setSmokeAfter(n2
																	.getAttributes()
																	.getNamedItem(
																			"smokeAfter")
																	.getNodeValue()
																	.equals(
																			"true"));
												}
											if (n2.getAttributes()
													.getNamedItem("splitInto") != null)
												{
													mobType
															.setSplitInto(Integer
																	.parseInt(n2
																			.getAttributes()
																			.getNamedItem(
																					"splitInto")
																			.getNodeValue()));
												}
											if (n2.getAttributes().getNamedItem(
													"soundId") != null)
												{
													mobType
															.setSoundId(Integer
																	.parseInt(n2
																			.getAttributes()
																			.getNamedItem(
																					"soundId")
																			.getNodeValue()));
												}
											if (n2.getAttributes().getNamedItem(
													"teleport") != null)
												{
													mobType
															.setTeleport(n2
																	.getAttributes()
																	.getNamedItem(
																			"teleport")
																	.getNodeValue()
																	.equals(
																			"true"));
												}
											if (n2.getAttributes().getNamedItem(
													"vanish") != null)
												{
													mobType
															.setVanish(n2
																	.getAttributes()
																	.getNamedItem(
																			"vanish")
																	.getNodeValue()
																	.equals(
																			"true"));
												}
											if (n2.getAttributes().getNamedItem(
													"money") != null)
												{
													mobType
															.setMoneyDrop(Integer
																	.parseInt(n2
																			.getAttributes()
																			.getNamedItem(
																					"money")
																			.getNodeValue()));
												}
											if (n2.getAttributes().getNamedItem(
													"stun") != null)
												{
													mobType
															.setStun(n2
																	.getAttributes()
																	.getNamedItem(
																			"stun")
																	.getNodeValue()
																	.equals(
																			"true"));
												}
											// The attribute must be spelled exactly
											// "onlyshotwhilestuned" in the XML to be read.
											if (n2
													.getAttributes()
													.getNamedItem(
															"onlyshotwhilestuned") != null)
												{
													mobType
															.setOnlyShotWhileStunned(n2
																	.getAttributes()
																	.getNamedItem(
																			"onlyshotwhilestuned")
																	.getNodeValue()
																	.equals(
																			"true"));
												}
											if (n2.getAttributes().getNamedItem(
													"IA") != null)
												{
													mobType
															.setIAType(Integer
																	.parseInt(n2
																			.getAttributes()
																			.getNamedItem(
																					"IA")
																			.getNodeValue()));
												}
											if (n2
													.getAttributes()
													.getNamedItem(
															"isQuestPerso") != null)
												{
													mobType
															.setQuestMob(n2
																	.getAttributes()
																	.getNamedItem(
																			"isQuestPerso")
																	.getNodeValue()
																	.equals(
																			"true"));
												}
											// A mob is added only after all its attributes parsed.
											// Duplicate ids are all kept: getMobType returns the
											// first match, while load's put keeps the sprite of
											// the last one.
											mobTypeList.add(mobType);
										}
								}
						}
				}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * loading all mob sprites in memory
	 * 
	 * @throws SDLException
	 */
	public void load() throws SDLException
	{
		// Each sprite comes from "anims/" plus the type's fileNameStart. The log line is written
		// before the Sprite is built, so the last logged name identifies a file that failed.
		for (int i = 0; i < mobTypeList.size(); i++)
			{
				TarmakLogger.getHandle().log(
						"loading "
								+ ((MobType) mobTypeList.get(i))
										.getFileNameStart());
				// An SDLException here leaves the sprites built so far in the map and skips
				// creating empty.
				Sprite s = new Sprite(framebuffer, "anims/"
						+ ((MobType) mobTypeList.get(i))
								.getFileNameStart(), 3);
				mobTypesBlocks.put(((MobType) mobTypeList.get(i)).getId(), s);
			}
		// empty is created only after every mob sprite succeeded.
		empty = new Sprite(framebuffer, "images/empty.gif", 1);
	}

	/**
	 * return the Sprite corresponding to the given MobTypeId
	 * 
	 * @param mobId
	 *            String
	 * @return Sprite, the empty Sprite if the id is unknown
	 */
	public Sprite get(String mobId)
	{
		// Looks up the sprite map filled by load(), so a type parsed after load or an id never
		// loaded falls back to empty.
		Sprite s = (Sprite) mobTypesBlocks.get(mobId);
		if (s == null)
			{
				return empty;
			}
		return s;
	}

	/**
	 * return the mobType corresponding to the given MobTypeId
	 * 
	 * @param mobId
	 *            String
	 * @return MobType, null if the id is unknown
	 */
	public MobType getMobType(String mobId)
	{
		// Linear scan in file order returning the first type whose id equals mobId. A null mobId
		// matches nothing and gives null.
		for (int i = 0; i < mobTypeList.size(); i++)
			{
				MobType mob = (MobType) mobTypeList.get(i);
				if (mob.getId().equals(mobId))
					{
						return mob;
					}
			}
		return null;
	}

	/**
	 * 
	 * @return MobTypeManager
	 */
	public static MobTypeManager getHandle()
	{
		// first time loaded ?
		if (handle == null)
			{
				// Created on the first call only; later calls return the same object until reload
				// replaces it.
				handle = new MobTypeManager();
			}
		return handle;
	}

	public void reload()
	{
		// Replaces the shared handle with a new parse but leaves this object untouched. Callers
		// holding the old reference keep the old data, and the new instance needs load() before
		// get returns mob sprites.
		handle = new MobTypeManager();
	}

	/**
	 * Returns the live list itself, so changes made by a caller are seen by getMobType, load and
	 * getMobIcon.
	 */
	public ArrayList getMobTypeList()
	{
		return mobTypeList;
	}

	/**
	 * Icons keyed by mob id; entries are never removed, so a changed image file is only picked up
	 * through a new instance.
	 */
	HashMap mobIconsCache = new HashMap();

	public ImageIcon getMobIcon(String mobId)
	{
		if (mobIconsCache.containsKey(mobId))
			{
				return (ImageIcon) mobIconsCache.get(mobId);
			}
		// For an unknown id getMobType returns null, and the next statement then throws
		// NullPointerException.
		MobType mobType = getMobType(mobId);
		Image s = new ImageIcon("anims/"
				+ mobType.getFileNameStart()).getImage();
		// The whole image is stretched into a 400x20 ARGB buffer. For example, a 1200x60 image is
		// scaled by 1/3 horizontally and vertically.
		BufferedImage bi = new BufferedImage(400, 20,
				BufferedImage.TYPE_INT_ARGB);
		bi.getGraphics().drawImage(s, 0, 0, 400, 20, null);
		int[] pixx = new int[400];
		// Copies the top-left 20x20 block of the stretched image, which is 400 ints, into pixx row
		// by row with a scan width of 20.
		bi.getRGB(0, 0, 20, 20, pixx, 0, 20);
		MemoryImageSource mms = new MemoryImageSource(
				20, 20, pixx, 0, 20);
		// The 20x20 pixels are rebuilt as an image and enlarged to 40x40 before being wrapped and
		// cached.
		ImageIcon ret = new ImageIcon(Toolkit.getDefaultToolkit().createImage(
				mms).getScaledInstance(40, 40, 0));
		mobIconsCache.put(mobId, ret);
		return ret;
	}
}
