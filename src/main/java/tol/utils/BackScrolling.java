package tol.utils;

import sdljava.SDLException;
import sdljava.image.SDLImage;
import sdljava.video.SDLRect;
import sdljava.video.SDLSurface;

/**
 * Use this class to display a large horizontal image as a landscape background
 * image. Scroll left will increase counter while scroll right will decrease
 * this counter.
 * 
 */
public class BackScrolling
{
    /**
     * Image to scroll.
     */
    SDLSurface scrolling;

    /**
     * Image width.
     */
    int width;

    /**
     * Increased or decresed each time a scroll method is called.
     */
    int counter;

    /**
     * Create a BackScrolling class. Need to called load later.
     * 
     * @see BackScrolling#load
     */
    public BackScrolling()
    {
    }

    /**
     * Create a BackScrolling.
     * 
     * @param path
     *            the background image to load.
     * @param width
     *            the image width.
     * @throws SDLException
     *             load is triggered here.
     * @see BackScrolling#load
     */
    public BackScrolling(String path, int width) throws SDLException
    {
        load(path, width);
    }

    /**
     * Load the image to scroll.
     * 
     * @param path
     *            the background image to load.
     * @param width
     *            the image width.
     * @throws SDLException
     */
    public void load(String path, int width) throws SDLException
    {
        // width is taken as given, not read from the image, so it has to match the image's real
        // width.
        this.width = width;

        scrolling = SDLImage.load(path);
    }

    /**
     * Increase the counter.
     * 
     * @param framebuffer
     *            not used.
     * @throws SDLException
     */
    public void scrollLeft(SDLSurface framebuffer) throws SDLException
    {
        // scrollLeft keeps counter in the range 0 to width-1.
        counter++;

        if (counter >= width)
        {
            counter = 0;
        }
    }

    /**
     * Decrease the counter.
     * 
     * @param framebuffer
     *            not used.
     * @throws SDLException
     */
    public void scrollRight(SDLSurface framebuffer) throws SDLException
    {
        counter--;

        // scrollRight keeps counter in the range 1 to width. A counter of width shows the same
        // view as 0, because the first blit in show then has zero width.
        if (counter <= 0)
        {
            counter = width;
        }
    }

    /**
     * Will show the image based on the counter.
     * 
     * @param framebuffer
     *            we will show the scrolling image here.
     * @throws SDLException
     */
    public void show(SDLSurface framebuffer) throws SDLException
    {
        SDLRect src;
        SDLRect dest;

        // The view is 320 by 200. While 320 columns remain to the right of counter, one blit is
        // enough.
        if (counter < width - 320)
        {
            src = new SDLRect(counter, 0, 320, 200);
            dest = new SDLRect(0, 0, 320, 200);

            scrolling.blitSurface(src, framebuffer, dest);
        }
        else
        {
            // Otherwise the view wraps: the image tail fills the left part and the image start
            // fills the rest. With width 1000 and counter 900, columns 900 to 999 go to x 0 to 99,
            // and columns 0 to 219 go to x 100 to 319.
            src = new SDLRect(counter, 0, (width - counter), 200);
            dest = new SDLRect(0, 0, (width - counter), 200);
            scrolling.blitSurface(src, framebuffer, dest);

            src = new SDLRect(0, 0, 320 - (width - counter), 200);
            dest = new SDLRect(width - counter, 0, 320 - (width - counter), 200);
            scrolling.blitSurface(src, framebuffer, dest);
        }
    }
}
