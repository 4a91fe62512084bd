/*
 * Loads weapon definitions once from conf/weapons.xml and keeps them in memory for lookup by id.
 * The first call to getHandle builds the single instance. Its constructor reads the whole file,
 * parses it as DOM, and turns each weapon element under the root weapons element into a Weapon,
 * added to the list in file order. getWeapon then scans that list by id, and getWeaponsList hands
 * out the same list. Any exception during loading is caught and printed, so the list keeps only
 * the weapons added before the failure.
 */
package tol.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
	This will handle the load of all weapons.
	It parses a xml file and creates all the weapons, and put them in a arraylist
*/
public class WeaponManager
	{
	/**
	 * Stays null until the first getHandle call, which creates the instance and so triggers the
	 * file read.
	 */
	private static WeaponManager handle=null;

	/**
	 * Holds Weapon objects in file order. The list is raw, so readers such as getWeapon must cast
	 * each element.
	 */
	ArrayList weapons;
	
	private WeaponManager()
			{
			// Created before the try block, so even if reading or parsing fails the list is empty
			// rather than null, and getWeapon simply returns null.
			weapons = new ArrayList();
			
			try
					{
					FileInputStream fis = new FileInputStream("conf/weapons.xml");
					
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					
	    			// Reads in 16384-byte chunks until read returns -1. For example, a 40000-byte
	    			// file takes reads of 16384, 16384 and 7232 bytes.
	    			byte buffer[] = new byte[16384];
	    			int iNbByteRead = -1;
	    			while ( (iNbByteRead = fis.read(buffer)) != -1 )
						bout.write(buffer, 0, iNbByteRead);
					fis.close();

					// Bytes are decoded with the platform default charset. Because the parser is
					// then given characters through a Reader, any encoding declared inside the XML
					// does not change this decoding.
					String file = new String(bout.toByteArray());
					bout.close();

					StringReader reader = new StringReader(file);
				
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					// external entities are never resolved
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(new InputSource(reader));

					// The document's children are the root element plus any top-level comments or
					// processing instructions, so this loop effectively checks the root element's
					// name, ignoring case.
					NodeList rootChilds = doc.getChildNodes();
					
					for (int i=0;i<rootChilds.getLength();i++)
							{
							Node n = rootChilds.item(i);
							if (n.getNodeName().equalsIgnoreCase("weapons"))
									{
									NodeList elementChilds = n.getChildNodes();
									for (int j=0;j<elementChilds.getLength();j++)
											{
											Node n2 = elementChilds.item(j);
											
											// Only direct children named weapon (any case) become
											// weapons. Whitespace text nodes and other elements
											// are skipped.
											if (n2.getNodeName().equalsIgnoreCase("weapon"))
													{
													Weapon w = new Weapon();
													
													// name, type, speed, minDmg, maxDmg, price, range,
													// id and imageId are required. A missing one makes
													// getNamedItem return null and throws
													// NullPointerException, and a non-integer value
													// throws NumberFormatException. Either ends the
													// whole loading loop, so this weapon and all later
													// ones are not added.
													w.setName( n2.getAttributes().getNamedItem("name").getNodeValue() );
																										
													w.setType( Integer.parseInt(n2.getAttributes().getNamedItem("type").getNodeValue()) );
													w.setSpeed( Integer.parseInt(n2.getAttributes().getNamedItem("speed").getNodeValue()) );
													w.setMinDmg( Integer.parseInt(n2.getAttributes().getNamedItem("minDmg").getNodeValue()) );
													w.setMaxDmg( Integer.parseInt(n2.getAttributes().getNamedItem("maxDmg").getNodeValue()) );
													w.setPrice( Integer.parseInt(n2.getAttributes().getNamedItem("price").getNodeValue()) );
													
													int range = Integer.parseInt(n2.getAttributes().getNamedItem("range").getNodeValue());
													
													// Any range above zero marks the weapon as ranged.
													// For example, range="0" gives a non-ranged weapon
													// with range 0, while range="5" gives a ranged one
													// with range 5.
													w.setRanged( (range>0) );
													w.setRange( range );
													
													w.setId( Integer.parseInt(n2.getAttributes().getNamedItem("id").getNodeValue()) );
													w.setImageId( Integer.parseInt(n2.getAttributes().getNamedItem("imageId").getNodeValue()) );
													
													// Optional attributes are applied only when present.
													// Otherwise the Weapon keeps whatever value its own
													// constructor gave it.
													if (n2.getAttributes().getNamedItem("smallImageId")!=null)
														w.setSmallImageId( Integer.parseInt(n2.getAttributes().getNamedItem("smallImageId").getNodeValue()) );
													
													if (n2.getAttributes().getNamedItem("clip")!=null)
														w.setRoundInClip( Integer.parseInt(n2.getAttributes().getNamedItem("clip").getNodeValue()) );
													if (n2.getAttributes().getNamedItem("salveNum")!=null)
														w.setSalveNum( Integer.parseInt(n2.getAttributes().getNamedItem("salveNum").getNodeValue()) );														
													if (n2.getAttributes().getNamedItem("soundId")!=null)
														w.setSoundId( Integer.parseInt(n2.getAttributes().getNamedItem("soundId").getNodeValue()) );
													// Only the exact lowercase text "true" yields true.
													// Values such as "TRUE" or "1" give false.
													if (n2.getAttributes().getNamedItem("eightDirections")!=null)
														w.setEightDirections( n2.getAttributes().getNamedItem("eightDirections").getNodeValue().equals("true") );
													if (n2.getAttributes().getNamedItem("hasGrenadeLauncher")!=null)
														w.setHasGrenadeLauncher( n2.getAttributes().getNamedItem("hasGrenadeLauncher").getNodeValue().equals("true") );
													if (n2.getAttributes().getNamedItem("rangeAttackMove")!=null)
														w.setRangeAttackMove( Integer.parseInt(n2.getAttributes().getNamedItem("rangeAttackMove").getNodeValue()) );													
													if (n2.getAttributes().getNamedItem("flashion")!=null)
														w.setFlashion( Integer.parseInt(n2.getAttributes().getNamedItem("flashion").getNodeValue()) );													
													// Logged before the weapon is added, so a logger
													// failure here would also stop loading.
													TarmakLogger.getHandle().log("Loaded weapon : " + w.getId() + " : " + w.getName());
													
													weapons.add(w);
													}
											}
									}
							}
					}catch (Exception e) {e.printStackTrace();}
			}
			
	/**
		This will return a weapon by its id
	*/
	public Weapon getWeapon(int id)							
		{
		// Linear scan in file order. If two weapons share an id, the first one loaded wins.
		// Returns null when no weapon matches.
		for (int i=0;i<weapons.size();i++)
				{
				Weapon w = (Weapon)weapons.get(i);
				if (w.getId()==id)
					return w;
				}
		return null;
		}
	
	public ArrayList getWeaponsList()
		{
		// Returns the live list, not a copy, so changes made through it are seen by getWeapon.
		return weapons;
		}
	
	/**
		This will return the manager handle
	*/
	public static WeaponManager getHandle()
			{
			// The first call performs the full file load, and later calls reuse the same instance.
			if (handle==null)
				handle = new WeaponManager();
			return handle;
			}
	}
