package tol.utils;

/**
 * One queued effect of SpecialEffectManager: a type (the manager's EFFECT_ constants), a screen
 * position and a timer counted in manager ticks.
 */
public class SpecialEffect {
	int type;
	int x;
	int y;
	int timer = 4;

	public SpecialEffect(int type, int x, int y) {
		this.type = type;
		this.x = x;
		this.y = y;
	}

	/**
	 * Called once per manager tick. Counts the timer down by one and returns true once it reaches
	 * 0, when the effect is to be removed. A timer of 4 is thus drawn at 4, 3, 2 and 1, which are
	 * frames 0 to 3.
	 */
	public boolean isTimer() {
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

	public int getTimer() {
		return timer;
	}

	public void setTimer(int timer) {
		this.timer = timer;
	}
}
