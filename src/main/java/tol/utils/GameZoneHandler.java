package tol.utils;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A lazily built singleton holding the zone registry of conf/zones.xml, read relative to the
 * working directory:
 * <pre>
 * &lt;zones start="NAME"&gt;
 *   &lt;zone name="NAME" file="FILE.xml" screenName="ZONE_KEY"/&gt; ...
 * &lt;/zones&gt;
 * </pre>
 * A zone name is what cells store in exitZone and saves in currentLevelShowName; the file is
 * relative to zones/; the screen name is a text key (ZONE_...) or a literal and defaults to the
 * name. start defaults to the first zone.
 */
public class GameZoneHandler
{
	private static GameZoneHandler handle = null;

	private static final String ZONES_FILE = "conf/zones.xml";

	/**
	 * Zone names in file order, after the placeholder "" at index 0, which the Editor's link combo
	 * takes as "no link".
	 */
	Vector<String> zonesNames = new Vector<String>();
	HashMap<String, String> fileNames = new HashMap<String, String>();
	HashMap<String, String> screenNames = new HashMap<String, String>();
	String startZoneName = "";

	private GameZoneHandler()
	{
		load();
	}

	public static GameZoneHandler getHandle()
	{
		if (handle == null)
			handle = new GameZoneHandler();
		return handle;
	}

	/**
	 * Reads the registry again from disk.
	 */
	public void reload()
	{
		load();
	}

	/**
	 * Any failure is logged: a missing file, malformed XML or a zone without name or file. The
	 * zones read before the failure are kept.
	 */
	private void load()
	{
		zonesNames = new Vector<String>();
		zonesNames.add("");
		fileNames = new HashMap<String, String>();
		screenNames = new HashMap<String, String>();
		startZoneName = "";

		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(ZONES_FILE);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = factory.newDocumentBuilder().parse(fis);

			NodeList rootChilds = doc.getChildNodes();
			for (int i = 0; i < rootChilds.getLength(); i++)
			{
				Node n = rootChilds.item(i);
				if (n.getNodeName().equalsIgnoreCase("zones"))
				{
					if (n.getAttributes().getNamedItem("start") != null)
						startZoneName = n.getAttributes().getNamedItem("start").getNodeValue();

					NodeList elementChilds = n.getChildNodes();
					for (int j = 0; j < elementChilds.getLength(); j++)
					{
						Node n2 = elementChilds.item(j);
						if (n2.getNodeName().equalsIgnoreCase("zone"))
						{
							// name and file are required; a missing one ends loading.
							String name = n2.getAttributes().getNamedItem("name").getNodeValue();
							String file = n2.getAttributes().getNamedItem("file").getNodeValue();
							String screenName = name;
							if (n2.getAttributes().getNamedItem("screenName") != null)
								screenName = n2.getAttributes().getNamedItem("screenName").getNodeValue();

							zonesNames.add(name);
							fileNames.put(name, file);
							screenNames.put(name, screenName);
							TarmakLogger.getHandle().log("Loaded zone : " + name + " : " + file);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			TarmakLogger.getHandle().log("Error while reading " + ZONES_FILE + ":" + e.getMessage(), TarmakLogger.IMPORTANT);
		}
		finally
		{
			try
			{
				if (fis != null)
					fis.close();
			}
			catch (Exception e) {}
		}

		if (startZoneName.equals("") && zonesNames.size() > 1)
			startZoneName = zonesNames.get(1);
	}

	/**
	 * Returns a copy, so a combo model built on it cannot change the registry.
	 */
	public Vector<String> getZonesNames()
	{
		return new Vector<String>(zonesNames);
	}

	/**
	 * The zone's file, relative to zones/, or null for an unknown name.
	 */
	public String getFileName(String zoneName)
	{
		return fileNames.get(zoneName);
	}

	/**
	 * The zone's screen name; an unknown name is returned as it is, and null gives "", so the
	 * result is never null.
	 */
	public String getScreenName(String zoneName)
	{
		String screenName = screenNames.get(zoneName);
		if (screenName != null)
			return screenName;
		if (zoneName == null)
			return "";
		return zoneName;
	}

	public String getStartZoneName()
	{
		return startZoneName;
	}
}
