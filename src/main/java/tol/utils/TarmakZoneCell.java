/*
 * Holds the data for one grid cell of a zone. This includes its ground or block type, display and
 * movement flags, triggers, exits and spawns, plus scratch state used at run time and during a
 * path search. updateWithNode fills the cell from a zonecell DOM element and registers the cell in
 * the caller's map when it has an objectId. Last of all it applies any global modifier stored
 * under that objectId, so the modifier acts on the loaded values. toString writes the saved
 * attributes back as one zonecell element and skips values left at their defaults. Path scores,
 * the parent link, counters, explosions, trip-mine state, spawn position and blood state are not
 * stored in the XML.
 */
package tol.utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;

public class TarmakZoneCell {
	/**
	 * updateWithNode only ever produces GROUND or BLOCK; NPC and SELLER reach a cell only through
	 * setType.
	 */
	public static final int GROUND = 1;
	public static final int BLOCK = 2;
	public static final int NPC = 3;
	public static final int SELLER = 4;	
	
	/**
	 * Starts as GROUND. toString writes the type on every cell, and updateWithNode overwrites it
	 * from the required type attribute.
	 */
	int type = GROUND;
	boolean movable;
	boolean isStart;
	/**
	 * Written only when above zero, so an entryID of 0 or less is not saved.
	 */
	int entryID;
	boolean isExit;
	/**
	 * Null until set. toString writes it, together with exitZoneEntryId, only while isExit is
	 * true, and updateWithNode sets isExit whenever it reads this attribute.
	 */
	String exitZone;
	int exitZoneEntryId;
	/**
	 * An empty mobId is not written by toString.
	 */
	String mobId="";
	/**
	 * Stays -1 until updateWithNode or setId gives a value; toString writes it on every save.
	 */
	int id = -1;
	boolean isChecked = false;
	int npcId;
	int selledId;
	/**
	 * The default -1 is still written as blockId="-1". A global modifier whose blockId is -1
	 * leaves this value alone.
	 */
	int blockId = -1;
	boolean isFromList = false;
	boolean isWalkableBlock = false;
	int objectId;
	String actionId="";
	String actionObjectName="";
	String actionShowId="";
	String actionShowObjectName="";
	boolean isForeground = false;
	boolean isSlowed = false;
	boolean disabled = false;
	/**
	 * Defaults to true, so toString writes blockShow only when it is false. A missing attribute on
	 * load keeps the current value.
	 */
	boolean blockShow = true;
	int rollingCarpetDirection = 0;
	/**
	 * The speed is saved only when rollingCarpetDirection is non-zero, so a cell with direction 0
	 * reloads with speed 1 when it is new.
	 */
	int rollingCarpetSpeed = 1;
	int ennemiRollingCarpetDirection = 0;
	/**
	 * Like the player carpet, the enemy speed is saved only alongside a non-zero enemy direction.
	 */
	int ennemiRollingCarpetSpeed = 1;	
	boolean shootOver = false;
	boolean shootActivable = false;
	String actionChangeIdName="";
	String actionSetForegroundWalkableName="";
	String actionChangeIdId="";
	String actionSetForegroundWalkableId="";
	String actionChangeIdNewId="";
	String ennemiDrop="";
	String ennemiSpawnId="";
	int ennemiSpawnTimer=0;
	/**
	 * setEnnemiSpawnTimer replaces this with a Counter built from the timer, so a loaded
	 * ennemiSpawnTimer swaps out this initial Counter(0).
	 */
	Counter ennemiSpawnCounter = new Counter(0);
	int spawnX,spawnY;
	/**
	 * Shared by the player and the enemy carpet settings: updateWithNode resets it to 0 whenever
	 * either speed attribute is read. Not saved.
	 */
	int rollingCarpetCounter = 0;
	boolean spawnDestroyed = false;
	/**
	 * worldObjectUsedId is saved only as a pair with a worldObjectId above zero.
	 */
	int worldObjectId = 0;
	int worldObjectUsedId = 0;
	int lookSwitch = 0;
	String infoObject = "";
	int cameraId = 0;
	/**
	 * Defaults to true and is saved only in the form isEntourable="false".
	 */
	boolean isEntourable = true;
	
	// path-finding scores
	int f;
	int g;
	int h;
	int x;
	int y; 
	/**
	 * Set through setParent alongside the f, g and h scores during a path search; not part of the
	 * XML.
	 */
	TarmakZoneCell parent = null;
	String activateText = "";
	String noActivateText = "";
	boolean iStripMine = false;
	int tripMineDirection = 0;
	/**
	 * Built with 50 at construction; setTripMineCounter can replace it. None of the trip-mine
	 * fields are loaded or saved.
	 */
	Counter tripMineCounter = new Counter(50);
	boolean isTripMineActivated = false;
	/**
	 * Raw, untyped list. getCurrentExplosions hands out this same list, so callers change the
	 * cell's contents directly. Not saved.
	 */
	ArrayList currentExplosions = new ArrayList();
	
	/**
	 * Both group ids are saved only when above zero.
	 */
	int ennemiGroupId = 0;
	int ennemiGroupLinkedId = 0;

	/**
	 * Starts empty; only a non-empty key is written as soundKey.
	 */
	String soundKey = new String("");
	
	boolean isBlood = false;
	/**
	 * Read through both getBloodTextureId and getBloodTexture. Neither this nor isBlood is stored
	 * in the XML.
	 */
	int bloodTexture = 302;
	
	/**
	 * Both multi-option values are written only when above zero, and each is read back
	 * independently.
	 */
	int multiOptionType = 0;
	int multiOptionSubType = 0;
	
	public int getMultiOptionSubType() {
		return multiOptionSubType;
	}

	public void setMultiOptionSubType(int multiOptionSubType) {
		this.multiOptionSubType = multiOptionSubType;
	}

	public int getMultiOptionType() {
		return multiOptionType;
	}

	public void setMultiOptionType(int multiOptionType) {
		this.multiOptionType = multiOptionType;
	}

	/**
	 * Returns the same field as getBloodTexture further down.
	 */
	public int getBloodTextureId(){
		return bloodTexture;
	}
	
	public boolean isBlood() {
		return isBlood;
	}

	public void setBlood(boolean isBlood) {
		this.isBlood = isBlood;
	}

	public int getEnnemiGroupId() {
		return ennemiGroupId;
	}

	public void setEnnemiGroupId(int ennemiGroupId) {
		this.ennemiGroupId = ennemiGroupId;
	}

	public int getEnnemiGroupLinkedId() {
		return ennemiGroupLinkedId;
	}

	public void setEnnemiGroupLinkedId(int ennemiGroupLinkedId) {
		this.ennemiGroupLinkedId = ennemiGroupLinkedId;
	}

	public boolean isTripMineActivated() {
		return isTripMineActivated;
	}

	public void setTripMineActivated(boolean isTripMineActivated) {
		this.isTripMineActivated = isTripMineActivated;
	}

	/**
	 * Returns the cell's own Counter object, so changes made through it affect this cell.
	 */
	public Counter getTripMineCounter() {
		return tripMineCounter;
	}

	public void setTripMineCounter(Counter tripMineCounter) {
		this.tripMineCounter = tripMineCounter;
	}

	public boolean isIStripMine() {
		return iStripMine;
	}

	public void setIStripMine(boolean stripMine) {
		this.iStripMine = stripMine;
	}

	public int getTripMineDirection() {
		return tripMineDirection;
	}

	public void setTripMineDirection(int tripMineDirection) {
		this.tripMineDirection = tripMineDirection;
	}

	public String getActivateText() {
		return activateText;
	}

	public void setActivateText(String activateText) {
		this.activateText = activateText;
	}

	public String getNoActivateText() {
		return noActivateText;
	}

	public void setNoActivateText(String noActivateText) {
		this.noActivateText = noActivateText;
	}

	public TarmakZoneCell getParent() {
		return parent;
	}

	public void setParent(TarmakZoneCell parent) {
		this.parent = parent;
	}

	/**
	 * isFromList and isChecked are in-memory flags: updateWithNode never reads them and toString
	 * never writes them.
	 */
	public boolean isFromList() {
		return isFromList;
	}

	public void setFromList(boolean isFromList) {
		this.isFromList = isFromList;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public int getId() {
		return id;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getActionObjectName() {
		return actionObjectName;
	}

	public void setActionObjectName(String actionObjectName) {
		this.actionObjectName = actionObjectName;
	}

	public int getObjectId() {
		return objectId;
	}

	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMobId() {
		return mobId;
	}

	public void setMobId(String mobId) {
		this.mobId = mobId;
	}

	public boolean isMovable() {
		return movable;
	}

	public void setMovable(boolean movable) {
		this.movable = movable;
	}

	public int getType() {
		return type;
	}

	/**
	 * Stores the value as given, with no check against the four constants.
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Writes the cell as one zonecell XML element, using the attribute names updateWithNode reads,
	 * so the output loads back. Each append opens with the quote that closes the previous value,
	 * and the final append closes the last one. For example, id 5, type 1 and the default blockId
	 * give two tabs then <zonecell id="5" type="1" blockId="-1" />. Text values go through escape.
	 */
	public String toString(){
		StringBuffer out = new StringBuffer();
		out.append("\t\t<zonecell id=\""+id);
		out.append("\" type=\""+type);
		out.append("\" blockId=\""+blockId);
		// Flags are written only when they differ from the field default. movable, walkable,
		// foreground, disabled, shootOver, shootActivable, start and isSlowed are written only
		// when true; isEntourable and blockShow are written only when false.
		if (movable)out.append("\" movable=\""+movable);
		if (isWalkableBlock)out.append("\" walkable=\""+isWalkableBlock);
		if (isForeground)out.append("\" foreground=\""+isForeground);
		if (isDisabled()) out.append("\" disabled=\""+disabled);
		if (shootOver) out.append("\" shootOver=\""+shootOver);
		if (shootActivable) out.append("\" shootActivable=\""+shootActivable);
		if (!isEntourable) out.append("\" isEntourable=\""+isEntourable);
		if (!blockShow) out.append("\" blockShow=\""+blockShow);
		if (isStart)out.append("\" start=\""+isStart);
		// Numeric ids are written only when above zero. A zero or negative id is dropped, and on a
		// new cell it loads back as 0.
		if (npcId > 0)out.append("\" npcId=\""+npcId);
		if (selledId > 0)out.append("\" sellerId=\""+selledId);
		if (objectId > 0)out.append("\" objectId=\""+objectId);
		// actionObject is written only together with a non-empty actionId, so an action object
		// name without an action id is not saved.
		if (actionId.length() >0)out.append("\" actionId=\""+escape(actionId)+"\" actionObject=\""+escape(actionObjectName));
		if (actionShowId.length() >0)out.append("\" actionShowId=\""+escape(actionShowId)+"\" actionShowObject=\""+escape(actionShowObjectName));
		if (isSlowed) out.append("\" isSlowed=\""+isSlowed);
		// The speed travels only with a non-zero direction. With direction 0 nothing is written,
		// and a fresh load keeps the default speed of 1.
		if (rollingCarpetDirection != 0) out.append("\" rollingCarpetDirection=\""+rollingCarpetDirection+"\" rollingCarpetSpeed=\""+rollingCarpetSpeed);
		if (ennemiRollingCarpetDirection != 0) out.append("\" ennemiRollingCarpetDirection=\""+ennemiRollingCarpetDirection+"\" ennemiRollingCarpetSpeed=\""+ennemiRollingCarpetSpeed);
		// A non-empty actionChangeIdId decides whether all three change-id values are written; the
		// name and the new id are dropped when it is empty.
		if (actionChangeIdId.length() >0)out.append("\" actionChangeIdName=\""+escape(actionChangeIdName) + "\" actionChangeIdId=\""+escape(actionChangeIdId)+"\" actionChangeIdNewId=\""+escape(actionChangeIdNewId));
		// Likewise, the foreground-walkable name is written only when its id is non-empty.
		if (actionSetForegroundWalkableId.length() >0)out.append("\" actionSetForegroundWalkableName=\""+escape(actionSetForegroundWalkableName) + "\" actionSetForegroundWalkableId=\""+escape(actionSetForegroundWalkableId));
		if (ennemiDrop .length()>0) out.append("\" ennemiDrop=\""+escape(ennemiDrop));
		if (entryID > 0)out.append("\" entryID=\""+entryID);
		// The exit pair depends on isExit, not on exitZone being set. A null exitZone comes out as
		// the text null through escape.
		if (isExit)out.append("\" exitZone=\""+escape(exitZone)+"\" exitZoneEntryId=\""+exitZoneEntryId);
		if (!mobId.equals(""))out.append("\" mobId=\""+escape(mobId));
		// The spawn timer is written only together with a non-empty ennemiSpawnId, even when the
		// timer itself is non-zero.
		if (!ennemiSpawnId.equals(""))out.append("\" ennemiSpawnId=\""+escape(ennemiSpawnId)+"\" ennemiSpawnTimer=\""+ennemiSpawnTimer);
		if (worldObjectId >0) out.append("\" worldObjectId=\""+worldObjectId+"\" worldObjectUsedId=\""+worldObjectUsedId);
		if (lookSwitch >0) out.append("\" lookSwitch=\""+lookSwitch);
		if (!infoObject.equals("")) out.append("\" infoObject=\""+escape(infoObject));
		if (!activateText.equals("")) out.append("\" activateText=\""+escape(activateText));
		if (!noActivateText.equals("")) out.append("\" noActivateText=\""+escape(noActivateText));
		if (cameraId >0) out.append("\" cameraId=\""+cameraId);
		if (ennemiGroupId >0) out.append("\" ennemiGroupId=\""+ennemiGroupId);
		if (ennemiGroupLinkedId >0) out.append("\" ennemiGroupLinkedId=\""+ennemiGroupLinkedId);
		if (!soundKey.equals("")) out.append("\" soundKey=\""+escape(soundKey));
		if (multiOptionType >0) out.append("\" multiOptionType=\""+multiOptionType);
		if (multiOptionSubType >0) out.append("\" multiOptionSubType=\""+multiOptionSubType);
		
		
		
		
		// Closes the quote of the last value written and ends the empty element. With no optional
		// parts, that value is blockId.
		out.append("\" />");
		return out.toString();
	}
	/**
	 * The value as an XML attribute holds it between double quotes: & < and " become entities.
	 */
	static String escape(String value) {
		// & is replaced first so the entities added by the later replacements are not escaped a
		// second time. For example, a"b&c becomes a"b&amp;c after the first step and
		// a&quot;b&amp;c at the end. String.valueOf turns a null into the text null instead of
		// throwing.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
	public boolean isStart() {
		return isStart;
	}
	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}
	public int getEntryID() {
		return entryID;
	}
	public void setEntryID(int entryID) {
		this.entryID = entryID;
	}
	public String getExitZone() {
		return exitZone;
	}
	public void setExitZone(String exitZone) {
		this.exitZone = exitZone;
	}
	public int getExitZoneEntryId() {
		return exitZoneEntryId;
	}
	public void setExitZoneEntryId(int exitZoneEntryId) {
		this.exitZoneEntryId = exitZoneEntryId;
	}
	public boolean isExit() {
		return isExit;
	}
	public void setExit(boolean isExit) {
		this.isExit = isExit;
	}
	public int getNpcId() {
		return npcId;
	}
	public void setNpcId(int npcId) {
		this.npcId = npcId;
	}
	public int getSelledId() {
		return selledId;
	}
	public void setSelledId(int selledId) {
		this.selledId = selledId;
	}
	public int getBlockId() {
		return blockId;
	}
	public void setBlockId(int blockId) {
		this.blockId = blockId;
	}
	public int getF() {
		return f;
	}
	public void setF(int score) {
		f = score;
	}
	public int getG() {
		return g;
	}
	public void setG(int score) {
		g = score;
	}
	public int getH() {
		return h;
	}
	public void setH(int score) {
		h = score;
	}
	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}
	public boolean isWalkableBlock() {
		return isWalkableBlock;
	}
	public void setWalkableBlock(boolean isWalkableBlock) {
		this.isWalkableBlock = isWalkableBlock;
	}
	public boolean isForeground() {
		return isForeground;
	}
	public void setForeground(boolean isForeground) {
		this.isForeground = isForeground;
	}
	public boolean isSlowed() {
		return isSlowed;
	}
	public void setSlowed(boolean isSlowed) {
		this.isSlowed = isSlowed;
	}
	public int getRollingCarpetDirection() {
		return rollingCarpetDirection;
	}
	public void setRollingCarpetDirection(int rollingCarpetDirection) {
		this.rollingCarpetDirection = rollingCarpetDirection;
	}
	public boolean isDisabled() {
		return disabled;
	}
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	public boolean isBlockShow() {
		return blockShow;
	}
	public void setBlockShow(boolean blockShow) {
		this.blockShow = blockShow;
	}
	public String getActionShowId() {
		return actionShowId;
	}
	public void setActionShowId(String actionShowId) {
		this.actionShowId = actionShowId;
	}
	public String getActionShowObjectName() {
		return actionShowObjectName;
	}
	public void setActionShowObjectName(String actionShowObjectName) {
		this.actionShowObjectName = actionShowObjectName;
	}
	public int getRollingCarpetSpeed() {
		return rollingCarpetSpeed;
	}
	public void setRollingCarpetSpeed(int rollingCarpetSpeed) {
		this.rollingCarpetSpeed = rollingCarpetSpeed;
	}
	public boolean isShootOver() {
		return shootOver;
	}
	public void setShootOver(boolean shootOver) {
		this.shootOver = shootOver;
	}
	public boolean isShootActivable() {
		return shootActivable;
	}
	public void setShootActivable(boolean shootActivable) {
		this.shootActivable = shootActivable;
	}
	public String getActionChangeIdName() {
		return actionChangeIdName;
	}
	public void setActionChangeIdName(String actionChangeIdName) {
		this.actionChangeIdName = actionChangeIdName;
	}
	public String getActionSetForegroundWalkableName() {
		return actionSetForegroundWalkableName;
	}
	public void setActionSetForegroundWalkableName(
			String actionSetForegroundWalkableName) {
		this.actionSetForegroundWalkableName = actionSetForegroundWalkableName;
	}
	public String getActionChangeIdId() {
		return actionChangeIdId;
	}
	public void setActionChangeIdId(String actionChangeIdId) {
		this.actionChangeIdId = actionChangeIdId;
	}
	public String getActionSetForegroundWalkableId() {
		return actionSetForegroundWalkableId;
	}
	public void setActionSetForegroundWalkableId(
			String actionSetForegroundWalkableId) {
		this.actionSetForegroundWalkableId = actionSetForegroundWalkableId;
	}
	public String getActionChangeIdNewId() {
		return actionChangeIdNewId;
	}
	public void setActionChangeIdNewId(String actionChangeIdNewId) {
		this.actionChangeIdNewId = actionChangeIdNewId;
	}
	public String getEnnemiDrop() {
		return ennemiDrop;
	}
	public void setEnnemiDrop(String ennemiDrop) {
		this.ennemiDrop = ennemiDrop;
	}
	public String getEnnemiSpawnId() {
		return ennemiSpawnId;
	}
	public void setEnnemiSpawnId(String ennemiSpawnId) {
		this.ennemiSpawnId = ennemiSpawnId;
	}
	public int getEnnemiSpawnTimer() {
		return ennemiSpawnTimer;
	}
	public void setEnnemiSpawnTimer(int ennemiSpawnTimer) {
		this.ennemiSpawnTimer = ennemiSpawnTimer;
		// Any state in the previous counter is discarded; even the same timer value builds a fresh
		// Counter.
		ennemiSpawnCounter = new Counter(ennemiSpawnTimer);
	}
	public Counter getEnnemiSpawnCounter() {
		return ennemiSpawnCounter;
	}
	/**
	 * Replaces the counter without touching ennemiSpawnTimer, so the two can disagree until
	 * setEnnemiSpawnTimer runs again.
	 */
	public void setEnnemiSpawnCounter(Counter ennemiSpawnCounter) {
		this.ennemiSpawnCounter = ennemiSpawnCounter;
	}
	public int getSpawnX() {
		return spawnX;
	}
	public void setSpawnX(int spawnX) {
		this.spawnX = spawnX;
	}
	public int getSpawnY() {
		return spawnY;
	}
	public void setSpawnY(int spawnY) {
		this.spawnY = spawnY;
	}
	/**
	 * id and type must be present: getNamedItem returns null for a missing attribute, so either
	 * one being absent throws NullPointerException. A numeric attribute that is not an integer
	 * makes Integer.parseInt throw NumberFormatException, leaving the cell partly filled. Absent
	 * optional attributes leave their fields as they were, so reloading into a used cell keeps old
	 * values.
	 */
	public void updateWithNode(Node node,HashMap actionObjectsMap) {
		setId(Integer.parseInt(node.getAttributes().getNamedItem("id").getNodeValue()));
		if (node.getAttributes().getNamedItem("blockId") != null)setBlockId(Integer.parseInt(node.getAttributes().getNamedItem("blockId").getNodeValue()));
		// Boolean attributes become true only for the exact text true; TRUE, 1 or yes all give
		// false.
		if (node.getAttributes().getNamedItem("movable") != null)setMovable((node.getAttributes().getNamedItem("movable").getNodeValue()).equals("true"));
		if (node.getAttributes().getNamedItem("walkable") != null)setWalkableBlock((node.getAttributes().getNamedItem("walkable").getNodeValue()).equals("true"));
		if (node.getAttributes().getNamedItem("foreground") != null)setForeground((node.getAttributes().getNamedItem("foreground").getNodeValue()).equals("true"));
		if (node.getAttributes().getNamedItem("isSlowed") != null)setSlowed((node.getAttributes().getNamedItem("isSlowed").getNodeValue()).equals("true"));
		if (node.getAttributes().getNamedItem("disabled") != null)setDisabled((node.getAttributes().getNamedItem("disabled").getNodeValue()).equals("true"));
		if (node.getAttributes().getNamedItem("shootOver") != null)setShootOver((node.getAttributes().getNamedItem("shootOver").getNodeValue()).equals("true"));
		if (node.getAttributes().getNamedItem("shootActivable") != null)setShootActivable((node.getAttributes().getNamedItem("shootActivable").getNodeValue()).equals("true"));
		if (node.getAttributes().getNamedItem("isEntourable") != null)setEntourable((node.getAttributes().getNamedItem("isEntourable").getNodeValue()).equals("true"));
		if (node.getAttributes().getNamedItem("blockShow") != null)setBlockShow((node.getAttributes().getNamedItem("blockShow").getNodeValue()).equals("true"));
		// Only the text 1 gives GROUND. Any other value, including the 3 or 4 that toString writes
		// for NPC or SELLER, loads as BLOCK.
		setType((node.getAttributes().getNamedItem("type").getNodeValue()).equals("1")?GROUND:BLOCK);
		if (node.getAttributes().getNamedItem("start") != null)setStart((node.getAttributes().getNamedItem("start").getNodeValue()).equals("true"));
		if (node.getAttributes().getNamedItem("entryID") != null)setEntryID(Integer.parseInt(node.getAttributes().getNamedItem("entryID").getNodeValue()));
		if (node.getAttributes().getNamedItem("npcId") != null)setNpcId(Integer.parseInt(node.getAttributes().getNamedItem("npcId").getNodeValue()));
		if (node.getAttributes().getNamedItem("sellerId") != null)setSelledId(Integer.parseInt(node.getAttributes().getNamedItem("sellerId").getNodeValue()));
		if (node.getAttributes().getNamedItem("objectId") != null)
		{
			setObjectId(Integer.parseInt(node.getAttributes().getNamedItem("objectId").getNodeValue()));
			// Keyed by the objectId as decimal text, so objectId 42 is stored under "42". A later
			// cell with the same objectId replaces the earlier entry, because HashMap.put
			// overwrites.
			actionObjectsMap.put(getObjectId()+"",this);
		}
		// An actionId of 0 is ignored and actionId stays as it was. On a new cell it stays empty,
		// so toString then skips actionObject as well.
		if (node.getAttributes().getNamedItem("actionId") != null && !node.getAttributes().getNamedItem("actionId").getNodeValue().equals("0"))setActionId(node.getAttributes().getNamedItem("actionId").getNodeValue());
		if (node.getAttributes().getNamedItem("actionObject") != null)setActionObjectName(node.getAttributes().getNamedItem("actionObject").getNodeValue());
		// The same rule holds for actionShowId: the text 0 leaves it unchanged, and
		// actionShowObject is read on its own.
		if (node.getAttributes().getNamedItem("actionShowId") != null && !node.getAttributes().getNamedItem("actionShowId").getNodeValue().equals("0"))setActionShowId(node.getAttributes().getNamedItem("actionShowId").getNodeValue());
		if (node.getAttributes().getNamedItem("actionShowObject") != null)setActionShowObjectName(node.getAttributes().getNamedItem("actionShowObject").getNodeValue());
		if (node.getAttributes().getNamedItem("rollingCarpetDirection") != null)setRollingCarpetDirection(Integer.parseInt(node.getAttributes().getNamedItem("rollingCarpetDirection").getNodeValue()));
		if (node.getAttributes().getNamedItem("rollingCarpetSpeed") != null)
		{
			setRollingCarpetSpeed(Integer.parseInt(node.getAttributes().getNamedItem("rollingCarpetSpeed").getNodeValue()));
			// Reading a player carpet speed restarts rollingCarpetCounter at 0.
			setRollingCarpetCounter(0);
		}
		if (node.getAttributes().getNamedItem("ennemiRollingCarpetDirection") != null)setEnnemiRollingCarpetDirection(Integer.parseInt(node.getAttributes().getNamedItem("ennemiRollingCarpetDirection").getNodeValue()));
		if (node.getAttributes().getNamedItem("ennemiRollingCarpetSpeed") != null)
		{
			setEnnemiRollingCarpetSpeed(Integer.parseInt(node.getAttributes().getNamedItem("ennemiRollingCarpetSpeed").getNodeValue()));
			// The enemy speed resets the same rollingCarpetCounter; this class has no separate
			// enemy counter.
			setRollingCarpetCounter(0);
		}
		if (node.getAttributes().getNamedItem("actionChangeIdName") != null)setActionChangeIdName(node.getAttributes().getNamedItem("actionChangeIdName").getNodeValue());
		if (node.getAttributes().getNamedItem("actionSetForegroundWalkableName") != null)setActionSetForegroundWalkableName(node.getAttributes().getNamedItem("actionSetForegroundWalkableName").getNodeValue());
		if (node.getAttributes().getNamedItem("actionChangeIdId") != null)setActionChangeIdId(node.getAttributes().getNamedItem("actionChangeIdId").getNodeValue());
		if (node.getAttributes().getNamedItem("actionSetForegroundWalkableId") != null)setActionSetForegroundWalkableId(node.getAttributes().getNamedItem("actionSetForegroundWalkableId").getNodeValue());
		if (node.getAttributes().getNamedItem("actionChangeIdNewId") != null)setActionChangeIdNewId(node.getAttributes().getNamedItem("actionChangeIdNewId").getNodeValue());
		if (node.getAttributes().getNamedItem("ennemiDrop") != null)setEnnemiDrop(node.getAttributes().getNamedItem("ennemiDrop").getNodeValue());
		if (node.getAttributes().getNamedItem("ennemiSpawnId") != null)setEnnemiSpawnId(node.getAttributes().getNamedItem("ennemiSpawnId").getNodeValue());
		// Goes through setEnnemiSpawnTimer, which also replaces ennemiSpawnCounter with a new
		// Counter built from the timer.
		if (node.getAttributes().getNamedItem("ennemiSpawnTimer") != null)setEnnemiSpawnTimer(Integer.parseInt(node.getAttributes().getNamedItem("ennemiSpawnTimer").getNodeValue()));
		// exitZone alone marks the cell as an exit. exitZoneEntryId is then required, and if it is
		// absent the NullPointerException comes after isExit and exitZone are already set.
		if (node.getAttributes().getNamedItem("exitZone") != null)
		{
			setExit(true);
			setExitZone(node.getAttributes().getNamedItem("exitZone").getNodeValue());
			setExitZoneEntryId(Integer.parseInt(node.getAttributes().getNamedItem("exitZoneEntryId").getNodeValue()));
		}
		if (node.getAttributes().getNamedItem("mobId") != null)setMobId(node.getAttributes().getNamedItem("mobId").getNodeValue());
		if (node.getAttributes().getNamedItem("worldObjectId") != null)setWorldObjectId(Integer.parseInt(node.getAttributes().getNamedItem("worldObjectId").getNodeValue()));
		if (node.getAttributes().getNamedItem("worldObjectUsedId") != null)setWorldObjectUsedId(Integer.parseInt(node.getAttributes().getNamedItem("worldObjectUsedId").getNodeValue()));		
		if (node.getAttributes().getNamedItem("lookSwitch") != null)setLookSwitch(Integer.parseInt(node.getAttributes().getNamedItem("lookSwitch").getNodeValue()));
		if (node.getAttributes().getNamedItem("infoObject") != null)setInfoObject(node.getAttributes().getNamedItem("infoObject").getNodeValue());
		if (node.getAttributes().getNamedItem("cameraId") != null)setCameraId(Integer.parseInt(node.getAttributes().getNamedItem("cameraId").getNodeValue()));
		if (node.getAttributes().getNamedItem("activateText") != null)setActivateText(node.getAttributes().getNamedItem("activateText").getNodeValue());
		if (node.getAttributes().getNamedItem("noActivateText") != null)setNoActivateText(node.getAttributes().getNamedItem("noActivateText").getNodeValue());
		if (node.getAttributes().getNamedItem("ennemiGroupId") != null)setEnnemiGroupId(Integer.parseInt(node.getAttributes().getNamedItem("ennemiGroupId").getNodeValue()));
		if (node.getAttributes().getNamedItem("ennemiGroupLinkedId") != null)setEnnemiGroupLinkedId(Integer.parseInt(node.getAttributes().getNamedItem("ennemiGroupLinkedId").getNodeValue()));
		if (node.getAttributes().getNamedItem("soundKey") != null)setSoundKey(node.getAttributes().getNamedItem("soundKey").getNodeValue());
		if (node.getAttributes().getNamedItem("multiOptionType") != null)setMultiOptionType(Integer.parseInt(node.getAttributes().getNamedItem("multiOptionType").getNodeValue()));
		if (node.getAttributes().getNamedItem("multiOptionSubType") != null)setMultiOptionSubType(Integer.parseInt(node.getAttributes().getNamedItem("multiOptionSubType").getNodeValue()));
		
		
		// objects with ids from 1000 up may carry global modifications
		if (getObjectId() >= GlobalIdTester.FIRST_GLOBAL_ID)
		{
			GlobalCellModifier modifier = (GlobalCellModifier)WorldObjectsManager.getHandle().getGlobalObjectId().get(getObjectId()+"");
			if (modifier != null)
			{
				// The switch flags toggle rather than set. A cell loaded with disabled="true" ends
				// up enabled when isSwitchDisabled is true, and one loaded without it ends up
				// disabled.
				if (modifier.isSwitchDisabled())setDisabled(!isDisabled());
				if (modifier.isSwitchVisible())setBlockShow(!isBlockShow());
				// A modifier blockId other than -1 replaces blockId and also overwrites
				// actionChangeIdNewId with the modifier's value turned into text by concatenation.
				// For example, 7 becomes "7".
				if (modifier.getBlockId()!= -1)
				{
					setBlockId(modifier.getBlockId());
					setActionChangeIdNewId(modifier.getActionChangeIdNewId()+"");
				}
			}
		}
		
	}
	public int getRollingCarpetCounter() {
		return rollingCarpetCounter;
	}
	/**
	 * Not saved; updateWithNode sets it to 0 when either carpet speed is read.
	 */
	public void setRollingCarpetCounter(int carpetCounter) {
		this.rollingCarpetCounter = carpetCounter;
	}
	public boolean isSpawnDestroyed() {
		return spawnDestroyed;
	}
	/**
	 * In-memory only: neither read from nor written to the XML.
	 */
	public void setSpawnDestroyed(boolean spawnDestroyed) {
		this.spawnDestroyed = spawnDestroyed;
	}
	public int getWorldObjectId() {
		return worldObjectId;
	}
	public void setWorldObjectId(int worldObjectId) {
		this.worldObjectId = worldObjectId;
	}
	public int getWorldObjectUsedId() {
		return worldObjectUsedId;
	}
	public void setWorldObjectUsedId(int worldObjectUsedId) {
		this.worldObjectUsedId = worldObjectUsedId;
	}
	public int getLookSwitch() {
		return lookSwitch;
	}
	public void setLookSwitch(int lookSwitch) {
		this.lookSwitch = lookSwitch;
	}
	public String getInfoObject() {
		return infoObject;
	}
	public void setInfoObject(String infoObject) {
		this.infoObject = infoObject;
	}
	public int getCameraId() {
		return cameraId;
	}
	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}
	public boolean isEntourable() {
		return isEntourable;
	}
	public void setEntourable(boolean isEntourable) {
		this.isEntourable = isEntourable;
	}
	public int getEnnemiRollingCarpetDirection() {
		return ennemiRollingCarpetDirection;
	}
	public void setEnnemiRollingCarpetDirection(int ennemiRollingCarpetDirection) {
		this.ennemiRollingCarpetDirection = ennemiRollingCarpetDirection;
	}
	public int getEnnemiRollingCarpetSpeed() {
		return ennemiRollingCarpetSpeed;
	}
	public void setEnnemiRollingCarpetSpeed(int ennemiRollingCarpetSpeed) {
		this.ennemiRollingCarpetSpeed = ennemiRollingCarpetSpeed;
	}
	public ArrayList getCurrentExplosions() {
		return currentExplosions;
	}
	/**
	 * Replaces the list object itself, so anyone still holding the list from an earlier
	 * getCurrentExplosions keeps the old one.
	 */
	public void setCurrentExplosions(ArrayList currentExplosions) {
		this.currentExplosions = currentExplosions;
	}
	public String getSoundKey() {
		return soundKey;
	}
	public void setSoundKey(String soundKey) {
		this.soundKey = soundKey;
	}
	public int getBloodTexture() {
		return bloodTexture;
	}
	public void setBloodTexture(int bloodTexture) {
		this.bloodTexture = bloodTexture;
	}
	
}
