// Stand-in for the sdljava SDL binding's SDLMouseButtonEvent: type 5 (down) or 6 (up), button and
// position in video-surface pixels.
package sdljava.event;

public class SDLMouseButtonEvent extends SDLEvent {
    private final int button, x, y;

    SDLMouseButtonEvent(int type, int button, int x, int y) {
        super(type);
        this.button = button;
        this.x = x;
        this.y = y;
    }

    /** 1 left, 2 middle, 3 right, 4 wheel up, 5 wheel down. */
    public int getButton() { return button; }
    public int getX() { return x; }
    public int getY() { return y; }
}
