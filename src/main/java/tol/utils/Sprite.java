/*
 * Loads one image into an SDL surface and draws it onto a target surface, either whole at a point
 * or as one frame of an animation sheet, clipping against the top and left edges. The source and
 * destination rectangles are shared scratch fields, and every drawing branch fully resets their
 * size and location before blitting. Frames are picked by column: each direction owns a strip of
 * numAnims frames laid side by side, and the frame index comes from the caller or from
 * animCounter.
 */
package tol.utils;

import sdljava.SDLException;
import sdljava.image.SDLImage;
import sdljava.video.SDLRect;
import sdljava.video.SDLSurface;

public class Sprite {
	public static final int MAX_SPEED = 2;
	SDLSurface spriteSurface;
	SDLRect position = new SDLRect();
	SDLRect spritePart = new SDLRect();
	SDLRect spriteDest = new SDLRect();
	int direction = 1;
	Counter animCounter = new Counter(1);

	public Sprite(SDLSurface screen, String imagePath, int count)
			throws SDLException {
		spriteSurface = SDLImage.load(imagePath);
		animCounter = new Counter(count);
		animCounter.setMaxCounter(count);
	}


	/**
	 * Draws a fixed frame: direction 5, 4 frames per strip, frame 3, so the source x is 3w + 4·4·w
	 * = 19w.
	 */
	public void moveAnimGifEnnemiDead(SDLSurface screen, int x, int y, int width, int height)
	throws SDLException {
		moveAnimGif(screen,x,y,width,height,5,4,3);
	}	
	
	public void moveAnimGif(SDLSurface screen, int x, int y, int width,int height, int direction, int numAnims) throws SDLException {
		moveAnimGif(screen,x,y,width,height,direction,numAnims,animCounter.getCounter());
	}
	/**
	 * Source x is counterVal·width + (direction−1)·numAnims·width; with width 32, direction 2,
	 * numAnims 4 and counterVal 1 that is 32 + 128 = 160. A sprite reaching past the left or top
	 * edge is cut: for x = −5 and width 32, 27 columns are copied starting 5 pixels into the frame
	 * and drawn at screen x 0. Positions at or beyond −width or −height draw nothing.
	 */
	public void moveAnimGif(SDLSurface screen, int x, int y, int width,
			                int height,int direction,int numAnims,int counterVal) throws SDLException
	{
		if (x > 0 && y > 0) {
			spritePart.setSize(width, height);
			spritePart.setLocation(counterVal * width + (direction-1)*(numAnims)*width, 0);
			spriteDest.setLocation(x, y);
			spriteDest.setSize(width, height);
			spriteSurface.blitSurface(spritePart, screen, spriteDest);
		} else if (x > -width && y > 0) {
			spritePart.setHeight(height);
			spritePart.setWidth(width + x);
			spritePart.setLocation(counterVal * width + (direction-1)*(numAnims)*width - x, 0);
			spriteDest.setHeight(height);
			spriteDest.setWidth(width + x);
			spriteDest.setLocation(0, y);
			spriteSurface.blitSurface(spritePart, screen, spriteDest);
		} else if (x > 0 && y > -height) {
			spritePart.setHeight(height + y);
			spritePart.setWidth(width);
			spritePart.setLocation(counterVal * width + (direction-1)*(numAnims)*width, -y);
			spriteDest.setHeight(height + y);
			spriteDest.setWidth(width);
			spriteDest.setLocation(x, 0);
			spriteSurface.blitSurface(spritePart, screen, spriteDest);
		} else if (x > -width && y > -height) {
			spritePart.setHeight(height + y);
			spritePart.setWidth(width + x);
			spritePart.setLocation(counterVal*width + (direction-1)*(numAnims)*width - x, -y);
			spriteDest.setHeight(height + y);
			spriteDest.setWidth(width + x);
			spriteDest.setLocation(0, 0);
			spriteSurface.blitSurface(spritePart, screen, spriteDest);
		}
	}
	public void setMaxAnimCounter(int max) {
		animCounter.setMaxCounter(max);
	}
	/**
	 * Uses the same edge clipping as moveAnimGif but for a fixed 20×20 image; only the unclipped
	 * case updates position, which is what getPosition returns.
	 */
	public void move(SDLSurface screen, int x, int y) throws SDLException {
		if (x > 0 && y > 0) {
			position.setLocation(x, y);
			spriteSurface.blitSurface(screen, position);
		} else if (x > -20 && y > 0) {
			spritePart.setHeight(20);
			spritePart.setWidth(20 + x);
			spritePart.setLocation(-x, 0);
			spriteDest.setHeight(20);
			spriteDest.setWidth(20 + x);
			spriteDest.setLocation(0, y);
			spriteSurface.blitSurface(spritePart, screen, spriteDest);
		} else if (x > 0 && y > -20) {
			spritePart.setHeight(20 + y);
			spritePart.setWidth(20);
			spritePart.setLocation(0, -y);
			spriteDest.setHeight(20 + y);
			spriteDest.setWidth(20);
			spriteDest.setLocation(x, 0);
			spriteSurface.blitSurface(spritePart, screen, spriteDest);
		} else if (x > -20 && y > -20) {
			spritePart.setHeight(20 + y);
			spritePart.setWidth(20 + x);
			spritePart.setLocation(-x, -y);
			spriteDest.setHeight(20 + y);
			spriteDest.setWidth(20 + x);
			spriteDest.setLocation(0, 0);
			spriteSurface.blitSurface(spritePart, screen, spriteDest);
		}
	}
	public SDLSurface getSurface() {
		return spriteSurface;
	}
	public SDLRect getPosition() {
		return position;
	}
	public Counter getAnimCounter() {
		return animCounter;
	}

}
