package tol.utils;

/**
 * A multiplayer pickup from the O reply "id:x:y:type:subType", or a corpse (x, y and skin only).
 * x and y are world pixels. type: 1 weapon (subType = weapon id), 2 pill, 3 shoes, 4 armor.
 */
public class MultiplayerOption {
	int id;
	int x;
	int y;
	int type;
	int subType;
	String skin;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	public String getSkin() {
		return skin;
	}

	public void setSkin(String skin) {
		this.skin = skin;
	}
}
