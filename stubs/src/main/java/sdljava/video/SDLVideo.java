// Stand-in for the sdljava SDL binding's SDLVideo: video mode (a Java2D/AWT window, or headless),
// surface creation and window caption.
package sdljava.video;

import sdljava.SDLException;
import sdljava.internal.Screen;

public class SDLVideo {
    public static final long SDL_HWSURFACE = 1L;
    public static final long SDL_FULLSCREEN = 0x80000000L;

    private static SDLSurface current;

    /**
     * Returns the w x h 32-bit video surface and opens (or resizes) the window. Flags and bpp are
     * ignored: always a window, never fullscreen. With no display it runs headless.
     */
    public static synchronized SDLSurface setVideoMode(int w, int h, int bpp, long flags) throws SDLException {
        if (w <= 0 || h <= 0) throw new SDLException("Invalid video mode " + w + "x" + h);
        if (current != null) current.screen = false;
        current = new SDLSurface(w, h, null, false);
        current.screen = true;
        Screen.open(w, h);
        return current;
    }

    /** An opaque black 32-bit XRGB surface; flags, depth and masks are ignored. */
    public static SDLSurface createRGBSurface(long flags, int w, int h, int depth,
            long rmask, long gmask, long bmask, long amask) throws SDLException {
        if (w < 0 || h < 0) throw new SDLException("Invalid surface size " + w + "x" + h);
        return new SDLSurface(w, h, null, false);
    }

    public static void wmSetCaption(String title, String icon) throws SDLException {
        Screen.setTitle(title);
    }
}
