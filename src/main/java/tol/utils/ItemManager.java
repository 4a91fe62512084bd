/*
 * Draws 10×10-pixel item icons from a sprite sheet onto a shared framebuffer. getHandle creates
 * the single instance on first call. load must run before draw, because draw blits from the sheet
 * and onto the framebuffer that load stores. The sheet holds rows of 32 icons, and draw clips
 * icons that overlap the left or top edge.
 */
package tol.utils;

import sdljava.SDLException;
import sdljava.image.SDLImage;
import sdljava.video.SDLRect;
import sdljava.video.SDLSurface;

/**
 * Manages all items to be drawn
 */
public class ItemManager {

	private static ItemManager handle = null;
	SDLSurface items;
	SDLSurface framebuffer;
	SDLRect spritePart = new SDLRect();
	SDLRect spriteDest = new SDLRect();

	private ItemManager() {

	}

	public static ItemManager getHandle() {

		if (handle == null) {
			handle = new ItemManager();
		}

		return handle;
	}

	public void load(SDLSurface framebuffer) throws SDLException {

		this.framebuffer = framebuffer;
		items = SDLImage.load("images/items.gif");

	}

	public void draw(int imageNum, int x, int y) throws SDLException {

		// Converts the icon number to a grid cell by integer division and remainder. For example,
		// icon 70 gives row 2, column 6, so its source rectangle starts at (60, 20).
		int imageY = (int) Math.ceil(imageNum / 32);
		int imageX = imageNum % 32;

		if (x > 0 && y > 0) {   // normal

			spritePart.setLocation(imageX * 10, imageY * 10);
			spritePart.setHeight(10);
			spritePart.setWidth(10);

			spriteDest.setLocation(x, y);
			spriteDest.setHeight(10);
			spriteDest.setWidth(10);

			items.blitSurface(spritePart, framebuffer, spriteDest);

		} else if (x > -10 && y > 0) { // x < 0

			// Clips at the left edge. For x = -3 the source starts 3 pixels into the icon, and 7
			// columns are copied to x = 0. An x of 0 also lands here with full width. Icons at an
			// x or y of -10 or less match no branch and are not drawn.
			spritePart.setLocation(imageX * 10 - x, imageY * 10);
			spritePart.setHeight(10);
			spritePart.setWidth(10 + x);

			spriteDest.setLocation(0, y);
			spriteDest.setHeight(10);
			spriteDest.setWidth(10 + x);

			items.blitSurface(spritePart, framebuffer, spriteDest);

		} else if (x > 0 && y > -10) { // y < 0

			spritePart.setLocation(imageX * 10, imageY * 10 - y);
			spritePart.setHeight(10 + y);
			spritePart.setWidth(10);

			spriteDest.setLocation(x, 0);
			spriteDest.setHeight(10 + y);
			spriteDest.setWidth(10);

			items.blitSurface(spritePart, framebuffer, spriteDest);

		} else if (x > -10 && y > -10) {  // both x & y < 0

			spritePart.setHeight(10 + y);
			spritePart.setWidth(10 + x);
			spritePart.setLocation(imageX * 10 - x, imageY * 10 - y);

			spriteDest.setHeight(10 + y);
			spriteDest.setWidth(10 + x);
			spriteDest.setLocation(0, 0);

			items.blitSurface(spritePart, framebuffer, spriteDest);

		}

	}

}
