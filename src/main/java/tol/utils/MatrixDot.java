/*
 * Tracks one dot on a 20×20 grid. drop moves it down and reports when it passes the bottom row.
 * pingPong walks it around the grid's border.
 */
package tol.utils;

/**
 * A matrix dot
 */
public class MatrixDot {

	int x;
	int y;
	int direction = 3;

	public MatrixDot() {
		x = (int) (Math.random() * 20);
		y = 0;
	}

	public boolean drop() {
		y++;

		if (y >= 20) {
			return true;
		} else {
			return false;
		}
	}

	// 1 down, 2 up, 3 right, 4 left

	public void pingPong() {

		if (direction == 2) {
			y--;
		}
		if (direction == 1) {
			y++;
		}
		if (direction == 3) {
			x++;
		}
		if (direction == 4) {
			x--;
		}

		// Each turn happens after the step, at a corner, so the dot cycles right, down, left, up.
		if (x >= 19 && direction == 3) {
			direction = 1;
		}

		if (x <= 0 && direction == 4) {
			direction = 2;
		}

		if (y >= 19 && direction == 1) {
			direction = 4;
		}

		if (y <= 0 && direction == 2) {
			direction = 3;
		}

	}

}
