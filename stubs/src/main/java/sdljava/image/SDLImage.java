// Stand-in for the sdljava SDL binding's SDLImage (SDL_image): loads GIF (frame 0), BMP and PNG
// through javax.imageio into a surface.
package sdljava.image;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import sdljava.SDLException;
import sdljava.video.SDLSurface;

public class SDLImage {
    /**
     * Loads an image; a GIF's transparent pixels (and PNG alpha) are kept, so blits skip them.
     * A missing or unreadable file throws SDLException, never null.
     */
    public static SDLSurface load(String file) throws SDLException {
        if (file == null) throw new SDLException("Couldn't open a null file name");
        BufferedImage img;
        try {
            img = ImageIO.read(new File(file));
        } catch (Exception e) {
            throw new SDLException("Couldn't load " + file + ": " + e, e);
        }
        if (img == null) throw new SDLException("Unsupported image format: " + file);
        int w = img.getWidth(), h = img.getHeight();
        return new SDLSurface(w, h, img.getRGB(0, 0, w, h, null, 0, w), img.getColorModel().hasAlpha());
    }
}
