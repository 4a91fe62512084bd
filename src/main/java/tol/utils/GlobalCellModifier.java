package tol.utils;

/**
 * A lasting change to the zone cells of one global object id (1000 and up), kept in
 * WorldObjectsManager's globalObjectId map and saved with the game. The switches flip the value
 * read from the zone file; a blockId of -1 means no block override.
 */
public class GlobalCellModifier {
	boolean switchDisabled = false;
	boolean switchVisible = false;
	int blockId = -1;
	int actionChangeIdNewId = 0;

	public GlobalCellModifier() {
	}

	/**
	 * The attribute text of the save file's Entry element, written by
	 * WorldObjectsManager.getSaveString between key="..." and "/>". Example:
	 * switchDisabled="false" switchVisible="true" blockId="-1" actionChangeIdNewId="0"
	 * followed by a space. The names are the property names, and the values read back with
	 * Boolean.valueOf and Integer.parseInt.
	 */
	public String toString() {
		StringBuffer ret = new StringBuffer();
		ret.append("switchDisabled=\"");
		ret.append(switchDisabled);
		ret.append("\" switchVisible=\"");
		ret.append(switchVisible);
		ret.append("\" blockId=\"");
		ret.append(blockId);
		ret.append("\" actionChangeIdNewId=\"");
		ret.append(actionChangeIdNewId);
		ret.append("\" ");
		return ret.toString();
	}

	public boolean isSwitchDisabled() {
		return switchDisabled;
	}

	public void setSwitchDisabled(boolean switchDisabled) {
		this.switchDisabled = switchDisabled;
	}

	public boolean isSwitchVisible() {
		return switchVisible;
	}

	public void setSwitchVisible(boolean switchVisible) {
		this.switchVisible = switchVisible;
	}

	public int getBlockId() {
		return blockId;
	}

	public void setBlockId(int blockId) {
		this.blockId = blockId;
	}

	public int getActionChangeIdNewId() {
		return actionChangeIdNewId;
	}

	public void setActionChangeIdNewId(int actionChangeIdNewId) {
		this.actionChangeIdNewId = actionChangeIdNewId;
	}
}
