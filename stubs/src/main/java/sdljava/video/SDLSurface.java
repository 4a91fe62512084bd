// Stand-in for the sdljava SDL binding's SDLSurface: an in-memory 32-bit surface (int[] ARGB pixels)
// with SDL 1.2 blit, fill, flip and BMP saving, over Java2D.
package sdljava.video;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import javax.imageio.ImageIO;
import sdljava.SDLException;
import sdljava.internal.Screen;

/**
 * Pixels are 0xAARRGGBB. Every pixel is opaque except the transparent ones of a loaded image:
 * such a "keyed" surface skips alpha-0 pixels when blitted (the GIF colour key) and blends partial
 * alpha (PNG); any other surface copies whole. Known differences from SDL: a loaded GIF is held as
 * 32-bit, not as 8-bit palette indices, so blits into it keep exact RGB and getPixelData sees
 * 32-bit pixels.
 */
public class SDLSurface {
    private static final int OPAQUE = 0xFF000000;
    private final int w, h;
    private final int[] px;
    private final boolean keyed;
    boolean screen; // true for the surface of the current setVideoMode

    /**
     * The stand-in's own constructor (not sdljava API), used by SDLVideo and SDLImage.
     * @param argb the pixels (row-major, w*h), or null for an opaque black surface
     * @param keyed whether alpha in the pixels is honoured when this surface is a blit source
     */
    public SDLSurface(int width, int height, int[] argb, boolean keyed) {
        this.w = width;
        this.h = height;
        if (argb == null) {
            argb = new int[width * height];
            Arrays.fill(argb, OPAQUE);
        }
        this.px = argb;
        this.keyed = keyed;
    }

    public int getWidth() { return w; }
    public int getHeight() { return h; }

    /** The stand-in's own accessor (not sdljava API): the live ARGB pixel array, row-major. */
    public int[] pixels() { return px; }

    /**
     * Copies srcRect (whole surface if null) of this surface to the x,y of dstRect (0,0 if null);
     * dstRect's size is ignored and neither rectangle is written back.
     */
    public int blitSurface(SDLRect srcRect, SDLSurface dst, SDLRect dstRect) throws SDLException {
        if (dst == null) throw new SDLException("SDL_UpperBlit: passed a NULL surface");
        int sx = 0, sy = 0, bw = w, bh = h, dx = 0, dy = 0;
        if (srcRect != null) {
            sx = srcRect.getX(); sy = srcRect.getY(); bw = srcRect.getWidth(); bh = srcRect.getHeight();
        }
        if (dstRect != null) {
            dx = dstRect.getX(); dy = dstRect.getY();
        }
        if (bw <= 0 || bh <= 0) return 0;
        // clip to the source, moving the destination by as much
        if (sx < 0) { bw += sx; dx -= sx; sx = 0; }
        if (sy < 0) { bh += sy; dy -= sy; sy = 0; }
        bw = Math.min(bw, w - sx);
        bh = Math.min(bh, h - sy);
        // clip to the destination
        if (dx < 0) { bw += dx; sx -= dx; dx = 0; }
        if (dy < 0) { bh += dy; sy -= dy; dy = 0; }
        bw = Math.min(bw, dst.w - dx);
        bh = Math.min(bh, dst.h - dy);
        if (bw <= 0 || bh <= 0) return 0;
        int[] d = dst.px;
        for (int y = 0; y < bh; y++) {
            int si = (sy + y) * w + sx, di = (dy + y) * dst.w + dx;
            for (int x = 0; x < bw; x++, si++, di++) {
                int c = px[si];
                int a = keyed ? c >>> 24 : 255;
                if (a == 255) d[di] = c | OPAQUE;
                else if (a != 0) d[di] = blend(d[di], c, a);
            }
        }
        return 0;
    }

    /** Copies the whole surface to 0,0 of dst. */
    public int blitSurface(SDLSurface dst) throws SDLException {
        return blitSurface(null, dst, null);
    }

    /** Copies the whole surface to the x,y of dstRect (its size is ignored). */
    public int blitSurface(SDLSurface dst, SDLRect dstRect) throws SDLException {
        return blitSurface(null, dst, dstRect);
    }

    /** Fills the surface with the low 32 bits of color read as 0x??RRGGBB. */
    public void fillRect(long color) throws SDLException {
        Arrays.fill(px, (int) color | OPAQUE);
    }

    /** On the video surface, shows it in the window (or keeps a copy when headless). */
    public void flip() throws SDLException {
        if (screen) Screen.present(px, w, h);
    }

    /** Nothing to release: the pixels are left to the garbage collector. */
    public void freeSurface() throws SDLException {
    }

    /** Writes a 24-bit BMP, as SDL_SaveBMP does for a 32-bit surface. */
    public void saveBMP(String file) throws SDLException {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            img.setRGB(0, 0, w, h, px, 0, w);
            if (!ImageIO.write(img, "bmp", out)) throw new SDLException("No BMP writer for " + file);
        } catch (SDLException e) {
            throw e;
        } catch (Exception e) {
            throw new SDLException("Couldn't save " + file + ": " + e, e);
        }
    }

    /** A fresh buffer of the pixels as SDL stores XRGB8888 on x86: bytes B,G,R,0 per pixel, pitch w*4. */
    public ByteBuffer getPixelData() {
        ByteBuffer b = ByteBuffer.allocate(w * h * 4);
        for (int c : px) {
            b.put((byte) c).put((byte) (c >> 8)).put((byte) (c >> 16)).put((byte) 0);
        }
        return b.rewind();
    }

    private static int blend(int d, int s, int a) {
        int r = (d >> 16) & 255, g = (d >> 8) & 255, b = d & 255;
        r += (((s >> 16) & 255) - r) * a >> 8;
        g += (((s >> 8) & 255) - g) * a >> 8;
        b += ((s & 255) - b) * a >> 8;
        return OPAQUE | r << 16 | g << 8 | b;
    }
}
