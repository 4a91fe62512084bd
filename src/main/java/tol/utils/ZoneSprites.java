/*
 * Loads the game's sprite sheets as SDL surfaces and draws 20 by 20 pixel tiles from them onto a
 * screen surface, and also builds Swing icons of the same tiles for an editor. A tile number picks
 * a cell on a sheet laid out 16 tiles per row; type 2 means a block sheet and type 1 the ground
 * sheet. One shared instance comes from getHandle. load must run before the draw methods, and
 * loadEditor before getEditorImage. nextAnim advances counters, and animCounter's value picks
 * which of the three block sheets draw uses, so one block number can show different frames over
 * time.
 */
package tol.utils;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.util.ArrayList;

import javax.swing.ImageIcon;

import sdljava.SDLException;
import sdljava.image.SDLImage;
import sdljava.video.SDLRect;
import sdljava.video.SDLSurface;
import sdljava.video.SDLVideo;

import sdljavax.gfx.SDLGfx;

public class ZoneSprites {
    /**
     * Highest tile counts per sheet: the editor builds exactly this many icons and the list
     * methods exactly this many cells for blocks and grounds.
     */
    public static final int MAX_BLOCK = 3688;
    public static final int MAX_GROUND = 800;
    private static ZoneSprites handle = null;
    SDLSurface framebuffer = null;
    // The original sprites
    SDLSurface empty;
    SDLSurface grounds;
    SDLSurface blocks1;
    SDLSurface blocks2;
    SDLSurface blocks3;
    SDLSurface temp;
    /**
     * Scratch rectangles shared by every draw method; each blit path sets location, width and
     * height again before use, so no value from an earlier call leaks in.
     */
    SDLRect spritePart = new SDLRect();
    SDLRect spriteDest = new SDLRect();
    Image editorBlocks;
    Image editorGrounds;
    ImageIcon editorEmpty;
    ImageIcon[] blockArray;
    ImageIcon[] groundArray;
    /**
     * animCounter's value 0, 1 or 2 selects blocks1, blocks2 or blocks3 in draw and drawMatrix;
     * animTimerCounter gates how often it and carpetCounter move on.
     */
    Counter animCounter = new Counter(2);
    Counter animTimerCounter = new Counter(10);
    Counter carpetCounter = new Counter(5);
    /**
     * 20 by 20 work surfaces made in load and used only by drawRollingCarpet: tmp2 holds the raw
     * tile and tmp the shifted result.
     */
    SDLSurface tmp;
    SDLSurface tmp2;
    /**
     * Written by draw, drawMatrix and getImageIcon as the range bound for the current tile type;
     * drawRollingCarpet uses its own local instead.
     */
    int max;
    SDLSurface source;
    int imageY;
    int imageX;
    BufferedImage biBlock;
    BufferedImage biGround;
    Image img;
    ArrayList blockList;
    ArrayList groundList;
    TarmakZoneCell cell;

    private ZoneSprites() {}

    public void initializeFramebuffer(SDLSurface framebuffer) {
        this.framebuffer = framebuffer;
    }

    /**
     * Loads and prepares the sprites for the game.
     */
    public void load() throws SDLException {
        // The three block sheets share one layout, so a block number maps to the same cell in each
        // and only the frame differs.
        blocks1 = SDLImage.load("textures/block1.gif");
        blocks2 = SDLImage.load("textures/block2.gif");
        blocks3 = SDLImage.load("textures/block3.gif");
        grounds = SDLImage.load("textures/ground.gif");
        empty = SDLImage.load("images/empty.gif");

        // Surfaces are created here rather than per call, so drawRollingCarpet can run each frame
        // without allocating; it needs load to have run first.
        tmp = SDLVideo.createRGBSurface(SDLVideo.SDL_HWSURFACE, 20, 20, 32, 0x00000000, 0x0, 0x0, 0x0);
        tmp2 = SDLVideo.createRGBSurface(SDLVideo.SDL_HWSURFACE, 20, 20, 32, 0x00000000, 0x0, 0x0, 0x0);
    }

    /**
     * Loads and prepares the sprites for the editor.
     */
    public void loadEditor() throws SDLException {
        // 320 pixels wide holds 16 tiles of 20 px; 4660 high holds 233 rows, so 233 * 16 = 3728
        // cells, enough for MAX_BLOCK = 3688 blocks.
        biBlock = new BufferedImage(320, 4660, BufferedImage.TYPE_INT_ARGB);
        biGround = new BufferedImage(320, 4660, BufferedImage.TYPE_INT_ARGB);
        editorBlocks = new ImageIcon("textures/block1.gif").getImage();
        editorGrounds = new ImageIcon("textures/ground.gif").getImage();
        editorEmpty = new ImageIcon(new ImageIcon("images/empty.gif").getImage().getScaledInstance(40, 40, 0));
        // The sheets are drawn stretched into the buffered images so getImageIcon can read raw
        // pixels with getRGB at fixed 20 px steps.
        biBlock.getGraphics().drawImage(editorBlocks, 0, 0, 320, 4660, null);
        biGround.getGraphics().drawImage(editorGrounds, 0, 0, 320, 4660, null);

        blockArray = new ImageIcon[MAX_BLOCK];
        groundArray = new ImageIcon[MAX_GROUND];
        // Holds the index being built, so the message printed on failure names the item that
        // failed; entries after it stay null.
        int failedItem = 0;
        try {
            for (int i = 0; i < MAX_BLOCK; i++) {
                failedItem = i;
                // Each icon is a 20 by 20 cell scaled up to 40 by 40 for display in the editor.
                blockArray[i] = getImageIcon(i, 2, 40, 40);
            }
            for (int i = 0; i < MAX_GROUND; i++) {
                failedItem = i;
                groundArray[i] = getImageIcon(i, 1, 40, 40);
            }
        } catch (Exception e) {
            System.out.println("Failed loading item " + failedItem);
        }
    }

    /**
     * Only when animTimerCounter.next() reports true do the frame and carpet counters advance, so
     * sprites animate more slowly than this method is called.
     */
    public void nextAnim() {
        if (animTimerCounter.next()) {
            animCounter.next();
            carpetCounter.next();
        }
    }

    /**
     * Reads from blocks1 for type 2 and from grounds for anything else. For imageNum 37 the cell
     * is row 2, column 5, so the sampled pixel is y = 2*20+10 = 50, x = 5*20+10 = 110, at byte
     * offset (50 * width + 110) * 4.
     */
    public int getPixelColor(int imageNum, int imageType) {
        if (imageType == 2) {
            source = blocks1;
        } else {
            source = grounds;
        }
        // The centre pixel of the sprite, at 4 bytes per pixel: 16 sprites of 20 px per row.
        return source.getPixelData().getInt(((imageNum / 16 * 20 + 10) * source.getWidth() + imageNum % 16 * 20 + 10) * 4);
    }

    /**
     * Draws the given ground's number from the sprite list in the indicated
     * position
     */
    public void draw(SDLSurface screen, int imageNum, int imageType, int x, int y) throws SDLException {
        // Resets the bound and source so a type other than 1 or 2 leaves max at 0 and source null.
        max = 0;
        source = null;
        if (imageType == 2) {
            max = MAX_BLOCK;
            if (animCounter.getCounter() == 0) {
                source = blocks1;
            }
            if (animCounter.getCounter() == 1) {
                source = blocks2;
            }
            if (animCounter.getCounter() == 2) {
                source = blocks3;
            }
        }
        if (imageType == 1) {
            max = MAX_GROUND;
            source = grounds;
        }
        // Row is imageNum / 16 and column imageNum % 16; for 37 that gives row 2, column 5, a
        // source rectangle at (100, 40).
        if (imageNum >= 0 && imageNum <= max) {
            imageY = (int) Math.ceil(imageNum / 16);
            imageX = imageNum % 16;
            //NOT SCROLLING OFFSET
            if (x > 0 && y > 0) {
                // Tile lies wholly inside the screen's top and left edges, so the full 20 by 20
                // cell is copied to (x, y).
                spritePart.setLocation(imageX * 20, imageY * 20);
                spritePart.setHeight(20);
                spritePart.setWidth(20);
                spriteDest.setLocation(x, y);
                spriteDest.setHeight(20);
                spriteDest.setWidth(20);
                source.blitSurface(spritePart, screen, spriteDest);
            } //SCROLLING OFFSET FOR THE FIRST COLUMN
            else if (x > -20 && y > 0) {
                // x in (-20, 0] means the tile is cut by the left edge: for x = -5 the copy starts
                // 5 px into the cell, is 15 px wide, and lands at screen x 0. Tiles at -20 or
                // further left are skipped.
                spritePart.setLocation(imageX * 20 - x, imageY * 20);
                spritePart.setHeight(20);
                spritePart.setWidth(20 + x);
                spriteDest.setLocation(0, y);
                spriteDest.setHeight(20);
                spriteDest.setWidth(20 + x);
                source.blitSurface(spritePart, screen, spriteDest);
            } //SCROLLING OFFSET FOR THE FIRST ROW
            else if (x > 0 && y > -20) {
                // Same clipping as the column case but on the vertical axis: for y = -8 the top 8
                // rows of the cell are skipped and 12 rows are drawn at screen y 0.
                spritePart.setLocation(imageX * 20, imageY * 20 - y);
                spritePart.setHeight(20 + y);
                spritePart.setWidth(20);
                spriteDest.setLocation(x, 0);
                spriteDest.setHeight(20 + y);
                spriteDest.setWidth(20);
                source.blitSurface(spritePart, screen, spriteDest);
            } //SCROLLING OFFSET FOR THE TOP-LEFT CORNER
            else if (x > -20 && y > -20) {
                // Both edges clip: the cell is trimmed by -x columns and -y rows and the rest is
                // placed at the screen's origin.
                spritePart.setHeight(20 + y);
                spritePart.setWidth(20 + x);
                spritePart.setLocation(imageX * 20 - x, imageY * 20 - y);
                spriteDest.setHeight(20 + y);
                spriteDest.setWidth(20 + x);
                spriteDest.setLocation(0, 0);
                source.blitSurface(spritePart, screen, spriteDest);
            }
        }
    }

    /**
     * Draws the given ground's number from the sprite list in the indicated
     * position, then the matrix dots on top of it
     */
    public void drawMatrix(SDLSurface screen, int imageNum, int imageType, int x, int y, ArrayList matrixDot, boolean matrixGround) throws SDLException {
        // With matrixGround set, no tile is drawn and only the dots below are painted over
        // whatever is already on screen.
        if (!matrixGround) {
            max = 0;
            source = null;
            if (imageType == 2) {
                max = MAX_BLOCK;
                if (animCounter.getCounter() == 0) {
                    source = blocks1;
                }
                if (animCounter.getCounter() == 1) {
                    source = blocks2;
                }
                if (animCounter.getCounter() == 2) {
                    source = blocks3;
                }
            }
            if (imageType == 1) {
                max = MAX_GROUND;
                source = grounds;
            }
            // Out-of-range numbers return before the dots are drawn, so an invalid tile also hides
            // its matrix dots.
            if (imageNum < 0 || imageNum > max) {
                return;
            }
            imageY = (int) Math.ceil(imageNum / 16);
            imageX = imageNum % 16;
            //NOT SCROLLING OFFSET
            if (x > 0 && y > 0) {
                spritePart.setLocation(imageX * 20, imageY * 20);
                spritePart.setHeight(20);
                spritePart.setWidth(20);
                spriteDest.setLocation(x, y);
                spriteDest.setHeight(20);
                spriteDest.setWidth(20);
                source.blitSurface(spritePart, screen, spriteDest);
            } //SCROLLING OFFSET FOR THE FIRST COLUMN
            else if (x > -20 && y > 0) {
                spritePart.setLocation(imageX * 20 - x, imageY * 20);
                spritePart.setHeight(20);
                spritePart.setWidth(20 + x);
                spriteDest.setLocation(0, y);
                spriteDest.setHeight(20);
                spriteDest.setWidth(20 + x);
                source.blitSurface(spritePart, screen, spriteDest);
            } //SCROLLING OFFSET FOR THE FIRST ROW
            else if (x > 0 && y > -20) {
                spritePart.setLocation(imageX * 20, imageY * 20 - y);
                spritePart.setHeight(20 + y);
                spritePart.setWidth(20);
                spriteDest.setLocation(x, 0);
                spriteDest.setHeight(20 + y);
                spriteDest.setWidth(20);
                source.blitSurface(spritePart, screen, spriteDest);
            } //SCROLLING OFFSET FOR THE TOP-LEFT CORNER
            else if (x > -20 && y > -20) {
                spritePart.setHeight(20 + y);
                spritePart.setWidth(20 + x);
                spritePart.setLocation(imageX * 20 - x, imageY * 20 - y);
                spriteDest.setHeight(20 + y);
                spriteDest.setWidth(20 + x);
                spriteDest.setLocation(0, 0);
                source.blitSurface(spritePart, screen, spriteDest);
            }
        }
        // Each MatrixDot position is relative to the tile's top-left corner, so the tile's x and y
        // are added to place it on screen.
        for(int i = 0; i < matrixDot.size(); i++) {
            MatrixDot dot = (MatrixDot) matrixDot.get(i);
            // Paints a single opaque green pixel for each dot.
            SDLGfx.pixelRGBA(screen, dot.x + x, dot.y + y, 0, 255, 0, 255);
        }
    }

    /**
     * Returns the editor icon for the given image number and type
     */
    public ImageIcon getEditorImage(int imageNum, int imageType) {
        // -1 stands for an empty cell and returns the scaled empty image without touching the
        // arrays.
        if (imageNum == -1) {
            return editorEmpty;
        }
        // The arrays are filled by loadEditor, so it must run first; imageNum must fall inside the
        // array for its type.
        if (imageType == 2) {
            return blockArray[imageNum];
        }
        if (imageType == 1) {
            return groundArray[imageNum];
        }
        return editorEmpty;
    }

    /**
     * Cuts the given sprite out of the editor sheet and scales it to an icon
     */
    private ImageIcon getImageIcon(int imageNum, int imageType, int width, int height) {
        try {
            max = 0;
            img = null;
            // Local row and column hide the fields of the same names, so building icons does not
            // change the values draw works with.
            int imageY = (int) Math.ceil(imageNum / 16);
            int imageX = imageNum % 16;
            int[] pixx = new int[20 * 20];
            if (imageType == 2) {
                max = MAX_BLOCK;
                // Copies the 20 by 20 cell into pixx row by row, using a scan width of 20; for
                // imageNum 17 it reads from (20, 20).
                biBlock.getRGB(imageX * 20, imageY * 20, 20, 20, pixx, 0, 20);
            }
            if (imageType == 1) {
                max = MAX_GROUND;
                biGround.getRGB(imageX * 20, imageY * 20, 20, 20, pixx, 0, 20);
            }
            // The pixel read above happens before this check; out-of-range numbers and types other
            // than 1 or 2 (which leave max at 0) get the empty icon.
            if (imageNum < 0 || imageNum >= max) {
                imageNum = 0;
                return editorEmpty;
            } else {
                // Builds an image straight from the copied ARGB pixels, then scales it to the
                // requested size.
                MemoryImageSource mms = new MemoryImageSource(20, 20, pixx, 0, 20);
                return new ImageIcon(Toolkit.getDefaultToolkit().createImage(mms).getScaledInstance(width, height, 0));
            }
        } catch (Exception e) {
            // Any failure while cutting a cell yields a blank icon, so loadEditor's loop carries
            // on to the next index.
            e.printStackTrace();
            return new ImageIcon();
        }
    }

    /**
     * Returns the singleton instance of ZoneSprites
     */
    public static ZoneSprites getHandle() {
        // Created lazily on first call; the private constructor means this is the only way to get
        // an instance.
        if (handle == null) {
            handle = new ZoneSprites();
        }
        return handle;
    }

    /**
     * Reloads all data for the object
     */
    public void reload() {
        // This replaces the shared instance only. The current object keeps its sprites, and the
        // next getHandle call returns a fresh instance with nothing loaded. The toolkit caches
        // images by path, so the editor sheets are flushed to be read from disk again.
        if (editorBlocks != null) {
            editorBlocks.flush();
            editorGrounds.flush();
        }
        // Callers holding the old reference keep using it; only later getHandle calls see the new,
        // unloaded object, which needs load or loadEditor again.
        handle = new ZoneSprites();
    }

    /**
     * Returns the entire block list
     */
    public ArrayList getBlockList() {
        // A new list is built on each call and also kept in the field, replacing the previous one.
        blockList = new ArrayList();
        for (int i = 0; i < MAX_BLOCK; i++) {
            cell = new TarmakZoneCell();
            // Blocks record their number through setBlockId, while grounds use setId; both are
            // flagged as coming from the list.
            cell.setBlockId(i);
            cell.setType(TarmakZoneCell.BLOCK);
            cell.setFromList(true);
            blockList.add(cell);
        }
        return blockList;
    }

    /**
     * Returns the entire ground list
     */
    public ArrayList getGroundList() {
        // One cell for each ground number from 0 to MAX_GROUND - 1, in order.
        groundList = new ArrayList();
        for (int i = 0; i < MAX_GROUND; i++) {
            cell = new TarmakZoneCell();
            cell.setId(i);
            cell.setType(TarmakZoneCell.GROUND);
            cell.setFromList(true);
            groundList.add(cell);
        }
        return groundList;
    }


    /**
     * The carpetCounter parameter hides the field of that name, so the shift comes from the caller
     * and not from nextAnim. Only the ground sheet is used.
     */
    public void drawRollingCarpet(SDLSurface screen, int imageNum, int x, int y, int carpetDirection, int carpetSpeed, int carpetCounter) throws SDLException {
        int max = 0;
        source = grounds;
        max = MAX_GROUND;
        if (imageNum >= 0 && imageNum <= max) {
            int imageY = (int) Math.ceil(imageNum / 16);
            int imageX = imageNum % 16;
            // Directions 2 and 4 shift by the counter and 1 and 3 by 20 minus it, giving opposite
            // motion; 2 and 1 move vertically, 4 and 3 horizontally.
            int moveCarpetPix = carpetCounter;
            int moveCarpetX = 0;
            int moveCarpetY = 0;
            if (carpetDirection == 2) {
                moveCarpetY = moveCarpetPix;
            }
            if (carpetDirection == 1) {
                moveCarpetY = 20 - moveCarpetPix;
            }
            if (carpetDirection == 4) {
                moveCarpetX = moveCarpetPix;
            }
            if (carpetDirection == 3) {
                moveCarpetX = 20 - moveCarpetPix;
            }
            //Blit the block we'll move on 'tmp2' so we can move it as we want later.
            spritePart.setLocation(imageX * 20, imageY * 20);
            spritePart.setHeight(20);
            spritePart.setWidth(20);
            spriteDest.setLocation(0, 0);
            spriteDest.setHeight(20);
            spriteDest.setWidth(20);
            // The tile is copied to the origin of tmp2 so the wrap-around below works in 0 to 19
            // coordinates regardless of where the cell sits on the sheet.
            source.blitSurface(spritePart, tmp2, spriteDest);
            // With no shift, tmp2 is copied to tmp unchanged.
            if(moveCarpetX == 0 && moveCarpetY == 0) {
              spritePart.setLocation(0, 0);
              spritePart.setHeight(20);
              spritePart.setWidth(20);
              spriteDest.setHeight(20);
              spriteDest.setWidth(20);
              spriteDest.setLocation(0, 0);
              tmp2.blitSurface(spritePart, tmp, spriteDest);
            } else {
              //If we move the X
              if (moveCarpetX != 0) {
                  // Splits the tile at moveCarpetX and swaps the halves: with a shift of 6,
                  // columns 6 to 19 go to tmp columns 0 to 13, then columns 0 to 5 fill 14 to 19.
                  spritePart.setLocation(moveCarpetX, 0);
                  spritePart.setHeight(20);
                  spritePart.setWidth(20 - moveCarpetX);
                  spriteDest.setHeight(20);
                  spriteDest.setWidth(20 - moveCarpetX);
                  spriteDest.setLocation(0, 0);
                  tmp2.blitSurface(spritePart, tmp, spriteDest);
                  // The second blit wraps the columns cut off by the first around to the right
                  // edge, so tmp stays fully covered.
                  spritePart.setLocation(0, 0);
                  spritePart.setHeight(20);
                  spritePart.setWidth(moveCarpetX);
                  spriteDest.setHeight(20);
                  spriteDest.setWidth(moveCarpetX);
                  spriteDest.setLocation(20 - moveCarpetX, 0);
                  tmp2.blitSurface(spritePart, tmp, spriteDest);
              } else {
                  // Same swap on rows: a shift of 20, from direction 1 with counter 0, copies
                  // nothing in this blit and the whole tile in the next.
                  spritePart.setLocation(0, moveCarpetY);
                  spritePart.setHeight(20 - moveCarpetY);
                  spritePart.setWidth(20);
                  spriteDest.setHeight(20 - moveCarpetY);
                  spriteDest.setWidth(20);
                  spriteDest.setLocation(0, 0);
                  tmp2.blitSurface(spritePart, tmp, spriteDest);
                  spritePart.setLocation(0, 0);
                  spritePart.setHeight(moveCarpetY);
                  spritePart.setWidth(20);
                  spriteDest.setHeight(moveCarpetY);
                  spriteDest.setWidth(20);
                  spriteDest.setLocation(0, 20 - moveCarpetY);
                  tmp2.blitSurface(spritePart, tmp, spriteDest);
              }
            }
            //NOT SCROLLING OFFSET
            if (x > 0 && y > 0) {
                spritePart.setLocation(0, 0);
                spritePart.setHeight(20);
                spritePart.setWidth(20);
                spriteDest.setHeight(20);
                spriteDest.setWidth(20);
                spriteDest.setLocation(x, y);
                tmp.blitSurface(spritePart, screen, spriteDest);
            } //SCROLLING OFFSET FOR THE FIRST COLUMN
            else if (x > -20 && y > 0) {
                // The shifted tile in tmp is clipped against the screen edges the same way as in
                // draw, except the source always starts at tmp's origin.
                spritePart.setLocation(-x, 0);
                spritePart.setHeight(20);
                spritePart.setWidth(20 + x);
                spriteDest.setLocation(0, y);
                spriteDest.setHeight(20);
                spriteDest.setWidth(20 + x);
                tmp.blitSurface(spritePart, screen, spriteDest);
            } //SCROLLING OFFSET FOR THE FIRST ROW
            else if (x > 0 && y > -20) {
                // Rows cut by the top edge are skipped by starting -y rows down in tmp.
                spritePart.setLocation(0, -y);
                spritePart.setHeight(20 + y);
                spritePart.setWidth(20);
                spriteDest.setLocation(x, 0);
                spriteDest.setHeight(20 + y);
                spriteDest.setWidth(20);
                tmp.blitSurface(spritePart, screen, spriteDest);
            } //SCROLLING OFFSET FOR THE TOP-LEFT CORNER
            else if (x > -20 && y > -20) {
                // Both edges clip, so only the lower-right part of tmp reaches the screen's
                // origin.
                spritePart.setHeight(20 + y);
                spritePart.setWidth(20 + x);
                spritePart.setLocation(-x, -y);
                spriteDest.setHeight(20 + y);
                spriteDest.setWidth(20 + x);
                spriteDest.setLocation(0, 0);
                tmp.blitSurface(spritePart, screen, spriteDest);
            }
        }
    }

}
