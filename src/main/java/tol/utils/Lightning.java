package tol.utils;

import sdljava.SDLException;
import sdljava.video.SDLSurface;

import sdljavax.gfx.SDLGfx;

/**
 * This class is used draw a lightning, nothing more :)
 */
public class Lightning {

	int startX, startY; // Starting point
	int intermediateX1, intermediateX2;
	int intermediateY1, intermediateY2;
	int destX, destY; // The destination
	boolean show = false;
	Counter alive = new Counter(20);
	boolean first = false;

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	/**
	 * Leaves show false, so draw paints nothing until a bolt is built with the other constructor.
	 */
	public Lightning() {

		show = false;

	}

	public Lightning(int startX, int startY, int destX, int destY) {

		this.startX = startX;
		this.startY = startY; // Get the start coordinates
		this.destX = destX;
		this.destY = destY; // Get the destination coordinates

		// Calculate the 2 middle points

		int deplY = (Math.abs(destY - startY)) / 3; // Starting deplY

		// Split the distance into thirds toward the target. Start (10,10) and destination (40,70)
		// give the middle points (20,30) and (30,50). Integer division leaves any remainder in the
		// last segment.
		if (destY < startY) deplY = -deplY; // Each point must be deplY further

		int deplX = (Math.abs(destX - startX)) / 3; // Starting deplX

		if (destX < startX) deplX = -deplX; // Each point must be deplX further

		intermediateX1 = startX + deplX;
		intermediateY1 = startY + deplY; // First point

		intermediateX2 = intermediateX1 + deplX;
		intermediateY2 = intermediateY1 + deplY; // Second point

		show = true; // Lightning has to be showed
		alive.reset(); // and its alive

	}

	public void draw(SDLSurface framebuffer, int startX, int startY) throws SDLException {
		/*
		 * startX, startY -> Coords to draw from; values <= 0 use the stored start point.
		 */

		if (startX <= 0) startX = this.startX; // No coordinates provided? No prob :-)
		if (startY <= 0) startY = this.startY; // No coordinates provided? No prob :-)

		if (show) {

			// Randomize the points by -8..8 around the middle points

			int posX1 = intermediateX1 + ((int) ((Math.random() * 17) + 1) - 9);
			// (int) (random * 17 + 1) is 1 to 17, so subtracting 9 gives -8 to 8. New values are
			// drawn on every frame.
			int posX2 = intermediateX1 + ((int) ((Math.random() * 17) + 1) - 9);
			int posX3 = intermediateX1 + ((int) ((Math.random() * 17) + 1) - 9);
			int posX11 = intermediateX2 + ((int) ((Math.random() * 17) + 1) - 9);
			int posX22 = intermediateX2 + ((int) ((Math.random() * 17) + 1) - 9);
			int posX33 = intermediateX2 + ((int) ((Math.random() * 17) + 1) - 9);

			int posY1 = intermediateY1 + ((int) ((Math.random() * 17) + 1) - 9);
			int posY2 = intermediateY1 + ((int) ((Math.random() * 17) + 1) - 9);
			int posY3 = intermediateY1 + ((int) ((Math.random() * 17) + 1) - 9);
			int posY11 = intermediateY2 + ((int) ((Math.random() * 17) + 1) - 9);
			int posY22 = intermediateY2 + ((int) ((Math.random() * 17) + 1) - 9);
			int posY33 = intermediateY2 + ((int) ((Math.random() * 17) + 1) - 9);

			// A lightning consists of three parts

			SDLGfx.lineRGBA(framebuffer, startX, startY, posX1, posY1, 255, 255, 255, 255);
			// All three strands share the start and end points but take their own jittered middle
			// points.
			SDLGfx.lineRGBA(framebuffer, startX, startY, posX2, posY2, 255, 255, 255, 255);
			SDLGfx.lineRGBA(framebuffer, startX, startY, posX3, posY3, 255, 255, 255, 255);
			SDLGfx.lineRGBA(framebuffer, posX1, posY1, posX11, posY11, 255, 255, 255, 255);
			SDLGfx.lineRGBA(framebuffer, posX2, posY2, posX22, posY22, 255, 255, 255, 255);
			SDLGfx.lineRGBA(framebuffer, posX3, posY3, posX33, posY33, 255, 255, 255, 255);
			SDLGfx.lineRGBA(framebuffer, posX11, posY11, destX, destY, 255, 255, 255, 255);
			SDLGfx.lineRGBA(framebuffer, posX22, posY22, destX, destY, 255, 255, 255, 255);
			SDLGfx.lineRGBA(framebuffer, posX33, posY33, destX, destY, 255, 255, 255, 255);

			// Still alive?

			if (alive.next()) {

				// alive is reset in the constructor, so the bolt shows until that counter's next()
				// returns true.
				show = false; // No, lightning has to die.

			}

		}

	}

	// In case the map moves, move the lightning
	public void moveX(int depl) {

		// Shift every stored x, including the start point, so the bolt keeps its place on the
		// scrolled map. A hidden bolt is left unchanged.
		if (show) {

			startX -= depl;

			destX -= depl;

			intermediateX1 -= depl;

			intermediateX2 -= depl;

		}

	}

	/**
	 * Same as moveX, for the y coordinates.
	 */
	public void moveY(int depl) {

		if (show) {

			startY -= depl;

			destY -= depl;

			intermediateY1 -= depl;

			intermediateY2 -= depl;

		}

	}

}
