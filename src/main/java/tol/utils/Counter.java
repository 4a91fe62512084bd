package tol.utils;

/**
 * Frame counter for cooldowns, animation frames and timers. The value runs from 0 to max
 * inclusive and starts at 0, so new Counter(3) steps through 0, 1, 2, 3 and next() reports true
 * on every 4th call. new Counter(0) reports true on every call.
 */
public class Counter {
	int counter = 0;
	int maxCounter;

	public Counter(int max) {
		this.maxCounter = max;
	}

	/**
	 * Steps the value by one. Going past max wraps it to 0 and returns true. The test is "greater
	 * than", so a value left above a lowered max wraps on the next call instead of running away.
	 */
	public boolean next() {
		counter++;
		if (counter > maxCounter) {
			counter = 0;
			return true;
		}
		return false;
	}

	/**
	 * Back to 0. setMaxCounter does not do this, so callers that change the length reset too.
	 */
	public void reset() {
		counter = 0;
	}

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public int getMaxCounter() {
		return maxCounter;
	}

	/**
	 * Changes only the maximum; the current value is kept.
	 */
	public void setMaxCounter(int maxCounter) {
		this.maxCounter = maxCounter;
	}
}
