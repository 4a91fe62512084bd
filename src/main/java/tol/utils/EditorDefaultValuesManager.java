package tol.utils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

/**
 * Singleton holding the cell flags that a tile brings when the Editor paints it, read once from
 * conf/editordefaults.conf, one tile a line, words separated by blanks, # starting a comment line:
 * <pre>
 * block  BLOCKID  WALKABLE FOREGROUND SHOOTOVER
 * ground GROUNDID SLOWED   CARPETDIRECTION CARPETSPEED
 * </pre>
 * Flags are true or false; the carpet direction is 0 (none), 1 down, 2 up, 3 right or 4 left. A
 * tile without a line has no defaults. A missing or bad file is logged and the lines read before
 * the fault are kept.
 */
public class EditorDefaultValuesManager {

	static final String FILE = "conf/editordefaults.conf";

	private static EditorDefaultValuesManager handle = null;

	HashMap<String, TarmakZoneCell> blockDefaults = new HashMap<String, TarmakZoneCell>();
	HashMap<String, TarmakZoneCell> groundDefaults = new HashMap<String, TarmakZoneCell>();

	private EditorDefaultValuesManager() {
		try {
			for (String line : Files.readAllLines(Paths.get(FILE))) {
				String[] words = line.trim().split("\\s+");
				if (words[0].equals("block")) {
					TarmakZoneCell cell = new TarmakZoneCell();
					cell.setWalkableBlock(words[2].equals("true"));
					cell.setForeground(words[3].equals("true"));
					cell.setShootOver(words[4].equals("true"));
					blockDefaults.put(words[1], cell);
				} else if (words[0].equals("ground")) {
					TarmakZoneCell cell = new TarmakZoneCell();
					cell.setSlowed(words[2].equals("true"));
					cell.setRollingCarpetDirection(Integer.parseInt(words[3]));
					cell.setRollingCarpetSpeed(Integer.parseInt(words[4]));
					groundDefaults.put(words[1], cell);
				}
			}
		} catch (Exception e) {
			TarmakLogger.getHandle().log("Error while reading " + FILE + ":" + e, TarmakLogger.IMPORTANT);
		}
	}

	public static EditorDefaultValuesManager getHandle() {
		if (handle == null) {
			handle = new EditorDefaultValuesManager();
		}
		return handle;
	}

	/**
	 * The defaults of a block, or null when it has none.
	 */
	public TarmakZoneCell getDefaultBlockValues(String blockId) {
		return blockDefaults.get(blockId);
	}

	/**
	 * The defaults of a ground, or null when it has none.
	 */
	public TarmakZoneCell getDefaultGroundValues(String groundId) {
		return groundDefaults.get(groundId);
	}
}
