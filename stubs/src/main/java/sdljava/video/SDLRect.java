// Stand-in for the sdljava SDL binding's SDLRect: a plain holder of four ints (no 16-bit truncation).
package sdljava.video;

/**
 * Holds the four ints exactly as given, with no range or sign check; SDLRect(x, y) gives a 0x0
 * size.
 */
public class SDLRect {
    private int x, y, width, height;

    public SDLRect() {
    }

    public SDLRect(int x, int y) {
        this(x, y, 0, 0);
    }

    public SDLRect(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void setWidth(int w) { width = w; }
    public void setHeight(int h) { height = h; }
    public void setLocation(int x, int y) { this.x = x; this.y = y; }
    public void setSize(int w, int h) { width = w; height = h; }

    @Override
    public String toString() {
        return "SDLRect[" + x + "," + y + " " + width + "x" + height + "]";
    }
}
