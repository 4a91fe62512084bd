package tol.utils;

/**
 * A pickup lying on the ground, in screen pixels (OptionManager shifts it with the scroll). type is
 * one of the OptionManager _OPTION constants. money is the amount for money, the weapon id for
 * ammo and the buff type for a pill; name is the quest item's name or text key.
 */
public class Option {
	int type;
	int x;
	int y;
	int money;
	String name;

	/**
	 * Draws left before the option vanishes; it flickers below 150. -1 keeps it until picked up,
	 * for quest items that must not be lost.
	 */
	int timer;

	public Option(int type, int x, int y, int money, String name, int timer) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.money = money;
		this.name = name;
		this.timer = timer;
	}

	/**
	 * Called once per draw. Counts the timer down by one and returns true once it reaches 0, when
	 * the option is to be removed. A timer of -1 never runs out.
	 */
	public boolean isTimer() {
		if (timer == -1)
			return false;
		timer--;
		return timer <= 0;
	}

	public int getType() {
		return type;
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

	public int getMoney() {
		return money;
	}

	public String getName() {
		return name;
	}

	public int getTimer() {
		return timer;
	}
}
