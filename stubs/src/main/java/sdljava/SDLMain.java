// Stand-in for the sdljava SDL binding's SDLMain (SDL_Init / SDL_Quit) over Java2D/AWT.
package sdljava;

import sdljava.internal.Screen;

public class SDLMain {
    private static long initialised; // subsystem flags passed to init; kept only as a record

    /** Records the flags; the stand-in needs no set-up (the window opens in setVideoMode). */
    public static void init(long flags) throws SDLException {
        initialised |= flags;
    }

    /** Closes the window and drops queued events. Safe to call more than once. */
    public static void quit() {
        initialised = 0;
        Screen.close();
    }
}
