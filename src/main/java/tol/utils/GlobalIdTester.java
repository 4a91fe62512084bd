package tol.utils;

import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Finds the next free global object id: one above the highest id of 1000 or more that a cell of
 * any zone of the registry holds in objectId, actionId, actionShowId or actionChangeIdId (each id
 * of a comma list counts), or 1000 when there is none. TarmakDebugger.extract() walks the zones
 * and hands each zone file to loadZoneInfoObjects.
 */
public class GlobalIdTester extends TarmakDebugger {

	public static final int FIRST_GLOBAL_ID = 1000;
	static final String[] ID_ATTRIBUTES = { "objectId", "actionId", "actionShowId", "actionChangeIdId" };

	int maxId;

	/**
	 * Reads every zone on each call, so ids saved since the last call count. Ids set in the
	 * Editor but not saved yet do not.
	 */
	public int getMaxId() {
		maxId = FIRST_GLOBAL_ID - 1;
		extract();
		return maxId + 1;
	}

	@Override
	public void loadZoneInfoObjects(String zoneFileName) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		NodeList cells;
		try (FileInputStream fis = new FileInputStream("zones/" + zoneFileName)) {
			cells = factory.newDocumentBuilder().parse(fis).getElementsByTagName("zonecell");
		}
		for (int i = 0; i < cells.getLength(); i++) {
			for (String attribute : ID_ATTRIBUTES) {
				Node value = cells.item(i).getAttributes().getNamedItem(attribute);
				if (value == null) {
					continue;
				}
				for (String id : value.getNodeValue().split(",")) {
					try {
						maxId = Math.max(maxId, Integer.parseInt(id.trim()));
					} catch (NumberFormatException e) {
						// not an id: skipped
					}
				}
			}
		}
	}
}
