package tol.utils;

import sdljava.SDLException;
import sdljava.video.SDLSurface;

/**
 * An actor of a cinematic that does not move: one fixed frame of a sprite strip, on the same 20 px
 * grid and strip layout as CinematicMovingObject (4 frames per direction, 20x20).
 */
public class CinematicStaticObject
{
	int x, y;
	int direction;
	int frame;
	Sprite type;

	/**
	 * @param x cell column
	 * @param y cell row
	 * @param direction 1 down, 2 up, 3 right, 4 left
	 * @param frame 0 to 3
	 */
	public CinematicStaticObject(Sprite spr, int x, int y, int direction, int frame)
	{
		this.type = spr;
		this.x = x;
		this.y = y;
		this.direction = direction;
		this.frame = frame;
	}

	public void draw(SDLSurface framebuffer) throws SDLException
	{
		type.moveAnimGif(framebuffer, x*20, y*20, 20, 20, direction, 4, frame);
	}
}
