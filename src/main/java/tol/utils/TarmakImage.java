/*
 * Loads an image into an SDL surface once and, on each move, blits the whole surface with its
 * top-left corner at the given point, reusing a single position rectangle.
 */
package tol.utils;

import sdljava.SDLException;
import sdljava.image.SDLImage;
import sdljava.video.SDLRect;
import sdljava.video.SDLSurface;

public class TarmakImage {
	SDLSurface spriteSurface;
	SDLRect position = new SDLRect();

	public TarmakImage(String  imagePath) throws SDLException {
		spriteSurface = SDLImage.load(imagePath);

	}

	public void move(SDLSurface screen, int x, int y) throws SDLException {
		position.setLocation(x,y);
		spriteSurface.blitSurface(screen, position);
	}

	public SDLSurface getSurface() {
		return spriteSurface;
	}
}
