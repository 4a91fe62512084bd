package tol.utils;

import java.util.ArrayList;

import sdljava.SDLException;
import sdljava.video.SDLSurface;

import sdljavax.gfx.SDLGfx;

/**
 * Rain over the 320x200 frame. Same pattern as ParticleManager: one list of Particle, moved and
 * drawn on each call. A drop falls from above the top edge and is dropped once it leaves the
 * bottom.
 */
public class DropParticlesManager {
	private static DropParticlesManager handle = null;

	/**
	 * New drops per call.
	 */
	public static final int DROPS_PER_FRAME = 3;

	ArrayList drops = new ArrayList();

	private DropParticlesManager() {
		super();
	}

	public static DropParticlesManager getHandle() {
		if (handle == null) {
			handle = new DropParticlesManager();
		}
		return handle;
	}

	/**
	 * Adds new drops, moves every drop and draws it as a short slanted streak. The streak is
	 * getSize() pixels long, from the drop back along its move, so a drop moving (-1,6) with size 4
	 * runs from (x,y) to (x+1,y-4).
	 */
	public void rain(SDLSurface framebuffer) throws SDLException {
		for (int i = 0; i < DROPS_PER_FRAME; i++) {
			// Drops start over the whole width plus 30 px on the right, since they drift left.
			drops.add(new Particle((int)(Math.random()*350), -(int)(Math.random()*20), -1, 5+(int)(Math.random()*3), 3+(int)(Math.random()*3)));
		}

		Particle p;
		for (int i = 0; i < drops.size(); i++) {
			p = (Particle)drops.get(i);
			p.setX(p.getX()+p.getXMove());
			p.setY(p.getY()+p.getYMove());
			if (p.getY() > 200) {
				drops.remove(i);
				i--;
				continue;
			}
			SDLGfx.lineRGBA(framebuffer, p.getX(), p.getY(), p.getX()-p.getXMove(), p.getY()-p.getSize(), 170, 190, 230, 160);
		}
	}

	/**
	 * Drops every drop, for a zone change.
	 */
	public void clear() {
		drops = new ArrayList();
	}
}
