// Stand-in for the sdljava SDL binding's SDLMouseMotionEvent: type 4, position in video-surface pixels.
package sdljava.event;

public class SDLMouseMotionEvent extends SDLEvent {
    private final int x, y;

    SDLMouseMotionEvent(int x, int y) {
        super(4);
        this.x = x;
        this.y = y;
    }

    public int getX() { return x; }
    public int getY() { return y; }
}
