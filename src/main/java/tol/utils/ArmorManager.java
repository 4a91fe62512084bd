/*
 * Lazily created singleton that reads conf/armors.xml once and builds one Armor per armor element.
 * Callers then look armors up by id or take the whole list. Each lookup returns the stored shared
 * instance, so a caller that needs its own changeable armor should use Armor.getCopy.
 */
package tol.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ArmorManager
{
	private static ArmorManager handle = null;
	
	ArrayList armors = new ArrayList();
	
	private ArmorManager()
	{
		try
		{
			// Load the armors.xml file
			FileInputStream fis = new FileInputStream("conf/armors.xml");
			// The whole file is buffered in memory in 16 KB chunks before parsing.
			ByteArrayOutputStream bout = new ByteArrayOutputStream();

			byte[] buffer = new byte[16384];
			int iNbByteRead = -1;

			while ((iNbByteRead = fis.read(buffer)) != -1)
				bout.write(buffer, 0, iNbByteRead);
			fis.close();

			// The bytes are decoded with the platform default charset, not with any encoding
			// declared in the XML.
			String file = new String(bout.toByteArray());
			bout.close();
			StringReader reader = new StringReader(file);
			
			 // Parser with external entities disabled
			 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			 factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			 factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			 factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			 factory.setExpandEntityReferences(false);
			 Document doc =   factory.newDocumentBuilder().parse(new InputSource(reader));
			 // Only a top-level element named "armors", matched without regard to case, is
			 // scanned, and within it only children named "armor".
			 NodeList rootChilds = doc.getChildNodes();
			 
			 for(int i = 0; i<rootChilds.getLength();i++)
			 {
			 	Node n = rootChilds.item(i);
			 	if (n.getNodeName().equalsIgnoreCase("armors"))
			 	{
					NodeList elementChilds = n.getChildNodes();
					
					for (int j=0;j<elementChilds.getLength();j++)
					{
						Node n2 = elementChilds.item(j);
						
						if (n2.getNodeName().equalsIgnoreCase("armor"))
						{
							Armor a = new Armor();
							// Name, type, reduction, hp, id, imageId and price are required. A
							// missing one makes getNamedItem return null and throws. A non-numeric
							// value throws NumberFormatException. Either exception stops loading
							// at that element, and armors added before it stay in the list.
							a.setName(n2.getAttributes().getNamedItem("name").getNodeValue());
							a.setType(Integer.parseInt(n2.getAttributes().getNamedItem("type").getNodeValue()));
							a.setReduction(Integer.parseInt(n2.getAttributes().getNamedItem("reduction").getNodeValue()));
							a.setHp(Integer.parseInt(n2.getAttributes().getNamedItem("hp").getNodeValue()));
							a.setId(Integer.parseInt(n2.getAttributes().getNamedItem("id").getNodeValue()));
							a.setImageId(Integer.parseInt(n2.getAttributes().getNamedItem("imageId").getNodeValue()));
							a.setPrice(Integer.parseInt(n2.getAttributes().getNamedItem("price").getNodeValue()));
							// smallImageId is optional and stays 0 when absent.
							if (n2.getAttributes().getNamedItem("smallImageId") != null)
								a.setSmallImageId(Integer.parseInt(n2.getAttributes().getNamedItem("smallImageId").getNodeValue()));
							
							// Every loaded armor starts at full durability: currentHp equals hp.
							a.setCurrentHp(a.getHp());
							armors.add(a);
						}
					}
					
			 	}
			 }
			 
		}
		catch (Exception e)
		{
			// The failure is only printed. The singleton is still created, possibly with an empty
			// or partial list, and the file is not read again.
			e.printStackTrace();
		}
	}
		
	/**
	 * Method getArmor.
	 * @param id
	 * @return Armor
	 */
	public Armor getArmor(int id)
	{
		// Linear scan. With duplicate ids, the one loaded first is returned; an unknown id gives
		// null.
		for (int i=0;i<armors.size();i++)
		{
			Armor a = (Armor)armors.get(i);
			if (a.getId() == id)
				return a;
		}
		
		return null;
	}

	/**
	 * Method getArmorsList.
	 * @return ArrayList
	 */
	public ArrayList getArmorsList()
	{
		// Returns the live armor list.
		return armors;
	}
	
	/**
	 * Method getHandle.
	 * @return ArmorManager
	 */
	public static ArmorManager getHandle()
	{
		// Creation happens on the first call only; later calls reuse the same instance and its
		// list.
		if (handle == null)
			handle = new ArmorManager();

		return handle;
	}
}
