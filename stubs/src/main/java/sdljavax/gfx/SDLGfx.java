// Stand-in for the sdljava SDL binding's SDLGfx (SDL_gfx primitives): pixel, line, box, rectangle
// and circle written straight into a surface's pixels, clipped, with SDL_gfx's alpha blend.
package sdljavax.gfx;

import sdljava.video.SDLSurface;

/** Colour and alpha are 0..255 (low 8 bits used). Alpha 255 writes; otherwise d + ((s - d) * a >> 8). */
public class SDLGfx {
    public static int pixelRGBA(SDLSurface s, int x, int y, int r, int g, int b, int a) {
        if (s == null) return -1;
        put(s, x, y, rgb(r, g, b), a & 255);
        return 0;
    }

    /** A 1-pixel Bresenham line, both endpoints included. */
    public static int lineRGBA(SDLSurface s, int x1, int y1, int x2, int y2, int r, int g, int b, int a) {
        if (s == null) return -1;
        if (Math.max(x1, x2) < 0 || Math.max(y1, y2) < 0
                || Math.min(x1, x2) >= s.getWidth() || Math.min(y1, y2) >= s.getHeight()) return 0;
        int c = rgb(r, g, b);
        a &= 255;
        int dx = Math.abs(x2 - x1), dy = -Math.abs(y2 - y1), sx = x1 < x2 ? 1 : -1, sy = y1 < y2 ? 1 : -1;
        int err = dx + dy;
        while (true) {
            put(s, x1, y1, c, a);
            if (x1 == x2 && y1 == y2) return 0;
            int e2 = 2 * err;
            if (e2 >= dy) { err += dy; x1 += sx; }
            if (e2 <= dx) { err += dx; y1 += sy; }
        }
    }

    /** Fills the inclusive box between the two corners. */
    public static int boxRGBA(SDLSurface s, int x1, int y1, int x2, int y2, int r, int g, int b, int a) {
        if (s == null) return -1;
        int c = rgb(r, g, b);
        for (int y = Math.max(Math.min(y1, y2), 0), ye = Math.min(Math.max(y1, y2), s.getHeight() - 1); y <= ye; y++) {
            hline(s, x1, x2, y, c, a & 255);
        }
        return 0;
    }

    /** The 1-pixel outline of the inclusive box between the two corners. */
    public static int rectangleRGBA(SDLSurface s, int x1, int y1, int x2, int y2, int r, int g, int b, int a) {
        if (s == null) return -1;
        int c = rgb(r, g, b), xa = Math.min(x1, x2), xb = Math.max(x1, x2), ya = Math.min(y1, y2), yb = Math.max(y1, y2);
        a &= 255;
        hline(s, xa, xb, ya, c, a);
        if (yb > ya) hline(s, xa, xb, yb, c, a);
        for (int y = ya + 1; y < yb; y++) {
            put(s, xa, y, c, a);
            if (xb > xa) put(s, xb, y, c, a);
        }
        return 0;
    }

    /** A 1-pixel midpoint circle outline; rad 0 is one pixel, rad below 0 nothing. */
    public static int circleRGBA(SDLSurface s, int cx, int cy, int rad, int r, int g, int b, int a) {
        if (s == null) return -1;
        if (rad < 0) return 0;
        int c = rgb(r, g, b), x = 0, y = rad, d = 1 - rad;
        a &= 255;
        while (x <= y) {
            octants(s, cx, cy, x, y, c, a);
            if (x != y) octants(s, cx, cy, y, x, c, a);
            if (d < 0) {
                d += 2 * x + 3;
            } else {
                d += 2 * (x - y) + 5;
                y--;
            }
            x++;
        }
        return 0;
    }

    // the points (cx +- x, cy +- y), each once
    private static void octants(SDLSurface s, int cx, int cy, int x, int y, int c, int a) {
        put(s, cx + x, cy + y, c, a);
        if (x != 0) put(s, cx - x, cy + y, c, a);
        if (y != 0) {
            put(s, cx + x, cy - y, c, a);
            if (x != 0) put(s, cx - x, cy - y, c, a);
        }
    }

    private static void hline(SDLSurface s, int x1, int x2, int y, int c, int a) {
        for (int x = Math.max(Math.min(x1, x2), 0), xe = Math.min(Math.max(x1, x2), s.getWidth() - 1); x <= xe; x++) {
            put(s, x, y, c, a);
        }
    }

    private static void put(SDLSurface s, int x, int y, int c, int a) {
        int w = s.getWidth();
        if (x < 0 || y < 0 || x >= w || y >= s.getHeight()) return;
        int[] p = s.pixels();
        int i = y * w + x;
        if (a == 255) {
            p[i] = 0xFF000000 | c;
            return;
        }
        int d = p[i], dr = (d >> 16) & 255, dg = (d >> 8) & 255, db = d & 255;
        dr += (((c >> 16) & 255) - dr) * a >> 8;
        dg += (((c >> 8) & 255) - dg) * a >> 8;
        db += ((c & 255) - db) * a >> 8;
        p[i] = 0xFF000000 | dr << 16 | dg << 8 | db;
    }

    private static int rgb(int r, int g, int b) {
        return (r & 255) << 16 | (g & 255) << 8 | (b & 255);
    }
}
