package tol.utils;

/**
 * One bouncing pixel particle of ParticleManager. startY is the y it was created at, the
 * reference of its bounce line; size is the length in pixels of the horizontal run drawn.
 */
public class Particle {
	int x;
	int y;
	int xMove;
	int yMove;
	int size;
	int startY;
	int bounceCounter = 0;
	boolean horizontalParticle = false;

	public Particle(int x, int y, int xMove, int yMove, int size) {
		this.x = x;
		this.y = y;
		this.startY = y;
		this.xMove = xMove;
		this.yMove = yMove;
		this.size = size;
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

	public int getXMove() {
		return xMove;
	}

	public int getYMove() {
		return yMove;
	}

	public void setYMove(int yMove) {
		this.yMove = yMove;
	}

	public int getSize() {
		return size;
	}

	public int getStartY() {
		return startY;
	}

	public int getBounceCounter() {
		return bounceCounter;
	}

	public void setBounceCounter(int bounceCounter) {
		this.bounceCounter = bounceCounter;
	}

	/**
	 * A horizontal particle falls (gravity down); the others rise.
	 */
	public boolean isHorizontalParticle() {
		return horizontalParticle;
	}

	public void setHorizontalParticle(boolean horizontalParticle) {
		this.horizontalParticle = horizontalParticle;
	}
}
