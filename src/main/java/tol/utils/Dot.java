/*
 * Damage over time: hit() yields dmg until the duration Counter's next() returns true, and refresh
 * resets that counter.
 */
package tol.utils;

public class Dot {
	public final static int TOXIC_DOT = 1;

	int dmg;
	Counter duration = new Counter(10);

	public Dot(int dmg, int duration) {
		this.dmg = dmg;
		this.duration.setMaxCounter(duration);
		this.duration.reset();
	}

	/**
	 * Unknown types get a dot with damage 1 and duration 1.
	 */
	static public Dot getTypeDot(int type) {

		switch (type) {
		case TOXIC_DOT:
			return new Dot(18, 10);
		default:
			return new Dot(1, 1);
		}

	}

	public int hit() {
		if (duration.next()) {
			return 0;
		} else {
			return dmg;
		}
	}

	public int getDmg() {
		return dmg;
	}

	public void setDmg(int dmg) {
		this.dmg = dmg;
	}

	public void refresh() {
		duration.reset();
	}

}
