// Stand-in for the sdljava SDL binding's SDLKeyboardEvent: key down (2) or up (3) with an SDL 1.2 key sym.
package sdljava.event;

public class SDLKeyboardEvent extends SDLEvent {
    private final int sym;

    SDLKeyboardEvent(int type, int sym) {
        super(type);
        this.sym = sym;
    }

    /** The SDL 1.2 key code (SDLK_*), e.g. 273 up, 276 left, 97 'a'. */
    public int getSym() {
        return sym;
    }
}
