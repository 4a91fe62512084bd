// Stand-in for the sdljava SDL binding's SDLEvent: SDL 1.2 event polling and key repeat over the
// AWT input queued by sdljava.internal.Screen.
package sdljava.event;

import sdljava.SDLException;
import sdljava.internal.Screen;

public class SDLEvent {
    private static int repeatDelay, repeatInterval, repeatSym;
    private static long repeatAt; // time (ms) after which the next repeat is due
    private static int generation; // Screen.generation() seen last: SDLMain.quit() resets repeat

    private final int type;

    SDLEvent(int type) {
        this.type = type;
    }

    /** The SDL 1.2 type: 2 KEYDOWN, 3 KEYUP, 4 MOUSEMOTION, 5/6 MOUSEBUTTONDOWN/UP, 12 QUIT. */
    public int getType() {
        return type;
    }

    /**
     * The next event, or null when none waits. As in SDL 1.2, only the most recently pressed key
     * repeats, and at most one repeat is made per call, with no catch-up.
     */
    public static synchronized SDLEvent pollEvent() throws SDLException {
        resetAfterQuit();
        int[] r = Screen.poll();
        long now = System.nanoTime() / 1_000_000;
        if (r == null) {
            if (repeatSym == 0 || now <= repeatAt) return null;
            repeatAt = now + repeatInterval;
            return new SDLKeyboardEvent(2, repeatSym);
        }
        switch (r[0]) {
            case 2:
                if (repeatDelay > 0) {
                    repeatSym = r[1];
                    repeatAt = now + repeatDelay + repeatInterval;
                }
                return new SDLKeyboardEvent(2, r[1]);
            case 3:
                if (r[1] == repeatSym) repeatSym = 0;
                return new SDLKeyboardEvent(3, r[1]);
            case 4:
                return new SDLMouseMotionEvent(r[2], r[3]);
            case 5:
            case 6:
                return new SDLMouseButtonEvent(r[0], r[1], r[2], r[3]);
            default:
                return new SDLEvent(r[0]);
        }
    }

    /** Held keys repeat after delay ms, then every interval ms; delay 0 turns repeat off. */
    public static synchronized void enableKeyRepeat(int delay, int interval) throws SDLException {
        resetAfterQuit();
        if (delay < 0 || interval < 0) throw new SDLException("Invalid key repeat " + delay + "/" + interval);
        repeatDelay = delay;
        repeatInterval = interval;
        if (delay == 0) repeatSym = 0;
    }

    private static void resetAfterQuit() {
        if (generation == Screen.generation()) return;
        generation = Screen.generation();
        repeatDelay = repeatInterval = repeatSym = 0;
    }
}
