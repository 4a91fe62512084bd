/*
 * Runs as a standalone check: main prints characters missing from the font, then walks every zone
 * that GameZoneHandler lists, resolving each name to a file under zones/ and parsing it. A zone
 * that fails to load prints a single error line, and the loop moves on to the next zone.
 * getCharIndex is the font lookup that getUnchartedChars relies on.
 */
package tol.utils;

import java.io.FileInputStream;
import java.io.FileReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lists the text characters the font lacks, then scans every zone file and prints cell ids that
 * start with "400".
 */
public class TarmakDebugger {
	HashMap textExtraction = new HashMap();
	/**
	 * These are overwritten by each zone element parsed, so after a run they hold the last zone's
	 * size.
	 */
	int zoneWidth;
	int zoneHeight;

	public TarmakDebugger() {
		GameZoneHandler.getHandle();
	}

	public void extract() {
		for (int i = 0; i < GameZoneHandler.getHandle().getZonesNames().size(); i++) {
			String zoneName = GameZoneHandler.getHandle()
					.getZonesNames().get(i);
			System.out
					.println("Zone Name Found :" + zoneName);
			String zoneFileName = GameZoneHandler.getHandle().getFileName(
					zoneName);
			System.out.println(
					"File Zone Name :" + zoneFileName);
			// Any exception in one zone, including a missing width or height attribute or a
			// malformed file, is reduced to the same message.
			try {
				loadZoneInfoObjects(zoneFileName);
			} catch (Exception e) {
				System.out.println("Error loading zone");
			}
		}

	}
	int INFO_OBJECT_COUNTER = 0;
   public void loadZoneInfoObjects(String zoneFileName) throws Exception {
		FileInputStream fis = new FileInputStream("zones/" + zoneFileName);
		FileReader fr = new FileReader("zones/" + zoneFileName);
		char[] buffer = new char[1024];
		int readBytes = fr.read(buffer);
		StringBuffer fileSB = new StringBuffer();
		while (readBytes != -1) {
			fileSB.append(buffer, 0, readBytes);
			readBytes = fr.read(buffer);
		}
		fr.close();
		boolean needSave = false;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// External entities are not resolved in zone files
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		// Only the stream is parsed; the DOM's top-level children are scanned for a zone element,
		// matched case-insensitively, whose column children hold zonecell children.
		Document doc = factory.newDocumentBuilder().parse(fis);
		NodeList rootChilds = doc.getChildNodes();
		for (int i = 0; i < rootChilds.getLength(); i++) {
			Node n = rootChilds.item(i);
			if (n.getNodeName().equalsIgnoreCase("zone")) {
				// Width and height are required: getNamedItem returns null for an absent
				// attribute, so a missing one throws here and extract reports the zone as failed.
				zoneWidth = Integer.parseInt(n.getAttributes().getNamedItem(
						"width").getNodeValue());
				zoneHeight = Integer.parseInt(n.getAttributes().getNamedItem(
						"height").getNodeValue());
				int widthCounter = 0;
				int heightCounter = 0;
				widthCounter = 0;
				NodeList elementChilds = n.getChildNodes();

				for (int k = 0; k < elementChilds.getLength(); k++) {
					Node cCol = elementChilds.item(k);
					if (cCol.getNodeName().equals("column")) {
						// heightCounter restarts for each column and widthCounter advances once
						// per column, so they count cells as row and column indices.
						heightCounter = 0;
						NodeList colChilds = cCol.getChildNodes();

						for (int j = 0; j < colChilds.getLength(); j++) {
							Node n2 = colChilds.item(j);
							if (n2.getNodeName().equals("zonecell")) {
								TarmakZoneCell cell = new TarmakZoneCell();
								// Each optional id attribute is null-checked before it is read,
								// and only values beginning with 400 are printed; the test is on
								// text, so 4000 and 400A both match.
								if (n2.getAttributes().getNamedItem(
										"actionChangeIdId") != null) {
									String val = n2.getAttributes()
											.getNamedItem("actionChangeIdId")
											.getNodeValue();
									if(val.startsWith("400")) {
										System.out.println("Found actionChangeIdId:"+val);
									}
								}

								if (n2.getAttributes().getNamedItem(
										"actionShowId") != null) {
									String val = n2.getAttributes()
											.getNamedItem("actionShowId")
											.getNodeValue();
									if(val.startsWith("400")) {
										System.out.println("Found actionShowId:"+val);
									}
								}

								if (n2.getAttributes().getNamedItem("actionId") != null) {
									String val = n2.getAttributes()
											.getNamedItem("actionId")
											.getNodeValue();
									if(val.startsWith("400")) {
										System.out.println("Found actionId:"+val);
									}
								}
								if (n2.getAttributes().getNamedItem("objectId") != null) {
									String val = n2.getAttributes()
											.getNamedItem("objectId")
											.getNodeValue();
									if(val.startsWith("400")) {
										System.out.println("Found objectId:"+val);
									}
								}								
								heightCounter++;
							}
						}

						widthCounter++;
					}
				}
			}
		}
		fis.close();
	}
	
	/**
	 * Prints, once each, the characters of the texts in conf/texts.txt and conf/texts_french.txt
	 * that getCharIndex does not find in the font, with the first key using each. Spaces and the
	 * '|' line break are not glyphs and are skipped.
	 */
	public void getUnchartedChars() {
		// The string is seeded with the two skipped characters, grows as misses are found and is
		// shared across both files, so a character lacking in both is reported only under the
		// first file.
		String found = " |";
		String[] files = { "conf/texts.txt", "conf/texts_french.txt" };
		for (int f = 0; f < files.length; f++) {
			PropertyFileReader texts = new PropertyFileReader();
			texts.read(files[f]);
			for (int k = 0; k < texts.getKeys().size(); k++) {
				String key = (String) texts.getKeys().get(k);
				String text = texts.getProperty(key);
				for (int i = 0; i < text.length(); i++) {
					char c = text.charAt(i);
					if (found.indexOf(c) == -1 && getCharIndex(c) == -1) {
						found += c;
						System.out.println("Uncharted char '" + c + "' in " + files[f] + " " + key);
					}
				}
			}
		}
	}
	
	/**
	 * Scans TextGenerator.alphabet linearly and returns the first matching index, or −1 when the
	 * character is absent.
	 */
	public int getCharIndex(char c) {
		for (int i = 0;i<TextGenerator.alphabet.length;i++) {
			if (TextGenerator.alphabet[i]==c) {
				return i;
			}
		}
		return -1;
	}

	public static void main(String[] args) {
		TarmakDebugger td = new TarmakDebugger();
		td.getUnchartedChars();
		td.extract();
	}
}
