package tol.utils;

/**
 * A player position sent by the multiplayer server. The SPAWN reply "id:posX:posY:zone:verticalZone"
 * fills id, posX and posY (the spawn tile) and the two zone positions (the tile at the top-left of
 * the view). A record of the E reply fills userId to armorId: x and y are screen pixels, the depl
 * values the scroll offsets, and corpseX, corpseY the world pixels of the corpse (0 for none).
 */
public class MultiPlayerPosition {
	int id;
	int posX;
	int posY;
	int currentZonePos;
	int currentVerticalZonePos;

	String userId;
	int x;
	int y;
	int direction;
	int currentDepl;
	int currentVerticalDepl;
	int life;
	String skinId;
	String name;
	int corpseX;
	int corpseY;
	int armorId;

	/**
	 * For the log: the spawn fields, then the player record fields.
	 */
	public String toString() {
		StringBuffer ret = new StringBuffer();
		ret.append("MultiPlayerPosition id=").append(id);
		ret.append(" posX=").append(posX).append(" posY=").append(posY);
		ret.append(" zone=").append(currentZonePos).append(":").append(currentVerticalZonePos);
		ret.append(" userId=").append(userId).append(" name=").append(name).append(" skinId=").append(skinId);
		ret.append(" x=").append(x).append(" y=").append(y);
		ret.append(" depl=").append(currentDepl).append(":").append(currentVerticalDepl);
		ret.append(" direction=").append(direction).append(" life=").append(life);
		ret.append(" corpse=").append(corpseX).append(":").append(corpseY).append(" armorId=").append(armorId);
		return ret.toString();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPosX() {
		return posX;
	}

	public void setPosX(int posX) {
		this.posX = posX;
	}

	public int getPosY() {
		return posY;
	}

	public void setPosY(int posY) {
		this.posY = posY;
	}

	public int getCurrentZonePos() {
		return currentZonePos;
	}

	public void setCurrentZonePos(int currentZonePos) {
		this.currentZonePos = currentZonePos;
	}

	public int getCurrentVerticalZonePos() {
		return currentVerticalZonePos;
	}

	public void setCurrentVerticalZonePos(int currentVerticalZonePos) {
		this.currentVerticalZonePos = currentVerticalZonePos;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getCurrentDepl() {
		return currentDepl;
	}

	public void setCurrentDepl(int currentDepl) {
		this.currentDepl = currentDepl;
	}

	public int getCurrentVerticalDepl() {
		return currentVerticalDepl;
	}

	public void setCurrentVerticalDepl(int currentVerticalDepl) {
		this.currentVerticalDepl = currentVerticalDepl;
	}

	public int getLife() {
		return life;
	}

	public void setLife(int life) {
		this.life = life;
	}

	public String getSkinId() {
		return skinId;
	}

	public void setSkinId(String skinId) {
		this.skinId = skinId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCorpseX() {
		return corpseX;
	}

	public void setCorpseX(int corpseX) {
		this.corpseX = corpseX;
	}

	public int getCorpseY() {
		return corpseY;
	}

	public void setCorpseY(int corpseY) {
		this.corpseY = corpseY;
	}

	public int getArmorId() {
		return armorId;
	}

	public void setArmorId(int armorId) {
		this.armorId = armorId;
	}
}
