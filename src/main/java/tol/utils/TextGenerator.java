/*
 * Draws bitmap-font text and blue message boxes onto an SDL framebuffer, and keeps a queue of
 * timed or persistent messages that render draws each frame. Text is measured and drawn by looking
 * each character up in alphabet, whose glyphs sit side by side in one strip image per color with a
 * 1-pixel gap, using alphabetSize for widths. render and renderNpcTalk split text into lines at
 * '|' and size a box from estimateTextLength. They then place the box above a speaker point or
 * centre it, clamp it to the screen, and call drawBox and drawText. Many scratch values are
 * instance fields shared between these methods, so estimateTextLength overwrites currentX and c
 * that drawText also uses; the single instance is reached through getHandle.
 */
package tol.utils;

import java.util.ArrayList;
import java.util.StringTokenizer;

import sdljava.SDLException;
import sdljava.image.SDLImage;
import sdljava.video.SDLRect;
import sdljava.video.SDLSurface;

import sdljavax.gfx.SDLGfx;

public class TextGenerator {

    /**
     * Single shared instance, created on the first getHandle call.
     */
    private static TextGenerator handle = null;

    /**
     * Color codes for add and drawText; drawText has surfaces only for red, yellow, light grey and
     * grey, so COLOR_WHITE, COLOR_GREEN and any other value draw with the default alphabet image.
     */
    public static final int COLOR_WHITE = 1;

    public static final int COLOR_RED = 2;

    public static final int COLOR_GREEN = 3;

    public static final int COLOR_YELLOW = 4;

    public static final int COLOR_LIGHT_GREY = 5;

    public static final int COLOR_GREY = 6;

    /**
     * Alignment codes for drawText: the x argument becomes the left edge, the right edge or the
     * centre of the measured text.
     */
    public static final int ALIGN_LEFT = 1;

    public static final int ALIGN_RIGHT = 2;

    public static final int ALIGN_CENTER = 3;

    /**
     * Reused source and destination rectangles for each glyph blit, so drawing text allocates no
     * rectangles per character.
     */
    SDLRect spritePart = new SDLRect();

    SDLRect spriteDest = new SDLRect();

    /**
     * Pending TarmakString entries added by add; render draws them in insertion order and drops
     * timed ones when their counter expires.
     */
    ArrayList queue = new ArrayList();

    SDLSurface alphabetSurface = null;

    SDLSurface alphabetSurfaceRed = null;

    SDLSurface alphabetSurfaceYellow = null;

    SDLSurface alphabetSurfaceLightGrey = null;

    SDLSurface alphabetSurfaceGrey = null;

    /**
     * Every drawable character, in the same left-to-right order as the glyphs in the strip images;
     * characters not listed are skipped when measuring and drawing.
     */
    public static final char alphabet[] = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o',
            'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            '(', ')', '-', '.', '?', '/', '!', ',', '[', ']', ':', '%', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
            'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '\'', '$', '‘', '’',
            '*', ';', '"' };

    // Largeur en pixels de chaque caractère de l'alphabet, dans le même ordre
    int alphabetSize[] = { 4, 4, 4, 4, 4, 3, 4, 4, 1, 2, 4, 1, 5, 4, 4, 4, 4, 3, 4, 3, 4, 3, 5, 5, 4, 3, 4, 3, 3, 3, 3,
            3, 3, 3, 3, 3, 2, 2, 3, 1, 4, 5, 1, 2, 2, 2, 1, 5, 5, 5, 4, 5, 4, 4, 5, 5, 1, 5, 5, 4, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 2, 7, 2, 2, 7, 2, 3 };

    QuestManager qm = new QuestManager();

    /**
     * Scratch fields shared by drawText, estimateTextLength and getCharPosition instead of locals,
     * so calls on the one instance must not interleave.
     */
    int xPos;

    int currentX;

    int idx;

    int length;

    char c;

    int tx;

    int total;

    /**
     * Loads one strip image per color; if a load throws, the stack trace is printed and that
     * surface and any loaded after it stay null.
     */
    private TextGenerator() {
        try {
            alphabetSurface = SDLImage.load("images/alphabet.gif");
            alphabetSurfaceRed = SDLImage.load("images/alphabetRed.gif");
            alphabetSurfaceYellow = SDLImage.load("images/alphabetYellow.gif");
            alphabetSurfaceLightGrey = SDLImage.load("images/alphabetlightgrey.gif");
            alphabetSurfaceGrey = SDLImage.load("images/alphabetgrey.gif");
        } catch (SDLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance lazily on first use and returns the same one afterwards.
     */
    public static TextGenerator getHandle() {
        if (handle == null)
            handle = new TextGenerator();
        return handle;
    }

    /**
     * Queues a message with no item icon.
     */
    public void add(String text, int x, int y, int timer, int color, boolean border, boolean talk) {
        add(text, x, y, timer, color, border, talk, null);
    }

    /**
     * Queues a message: x or y of -1 centres the box on that axis, a timer of -1 keeps it until
     * removeTalks or clear, '|' separates lines, and iv adds an item icon at the right of the box.
     */
    public void add(String text, int x, int y, int timer, int color, boolean border, boolean talk, InventoryObject iv) {
        queue.add(new TarmakString(text, x, y, timer, color, border, talk, iv));
    }

    public boolean isQueueEmpty() {
        if (queue.size() == 0)
            return true;
        else
            return false;
    }

    /**
     * Frames the content rectangle with a margin: edges sit 10 pixels out and stop 2 pixels short
     * of each corner, the fill reaches 9 pixels out, and one pixel at each (±9, ±9) corner closes
     * the rounded frame. For x=20, width=100 the top edge runs from 12 to 128 at y-10.
     */
    public void drawTextBox(SDLSurface framebuffer, int x, int y, int width, int height, boolean filled)
            throws SDLException {

        SDLGfx.lineRGBA(framebuffer, x - 8, y - 10, x + 8 + width, y - 10, 255, 255, 255, 255);
        SDLGfx.lineRGBA(framebuffer, x - 8, y + 10 + height, x + 8 + width, y + 10 + height, 255, 255, 255, 255);
        SDLGfx.lineRGBA(framebuffer, x - 10, y - 8, x - 10, y + 8 + height, 255, 255, 255, 255);
        SDLGfx.lineRGBA(framebuffer, x + 10 + width, y - 8, x + 10 + width, y + 8 + height, 255, 255, 255, 255);

        if (filled)
            SDLGfx.boxRGBA(framebuffer, x - 9, y - 9, x + 9 + width, y + 9 + height, 50, 50, 255, 255);

        // coins
        SDLGfx.pixelRGBA(framebuffer, x - 9, y - 9, 255, 255, 255, 255);
        SDLGfx.pixelRGBA(framebuffer, x + 9 + width, y - 9, 255, 255, 255, 255);
        SDLGfx.pixelRGBA(framebuffer, x - 9, y + 9 + height, 255, 255, 255, 255);
        SDLGfx.pixelRGBA(framebuffer, x + 9 + width, y + 9 + height, 255, 255, 255, 255);
    }

    /**
     * Uses the same blue fill as the message boxes.
     */
    public void drawBox(SDLSurface framebuffer, int x, int y, int width, int height, boolean filled)
            throws SDLException {
        drawBox(framebuffer, x, y, width, height, filled, 50, 50, 255);
    }

    /**
     * The rectangle is the box itself, not a margin around content: edges are inset 2 pixels at
     * each end, the fill sits one pixel inside the outline, and a pixel diagonally inside each
     * corner rounds it. Outline and corner pixels are always white; r, g, b set only the fill.
     */
    public void drawBox(SDLSurface framebuffer, int x, int y, int width, int height, boolean filled, int r, int g, int b)
            throws SDLException {

        SDLGfx.lineRGBA(framebuffer, x + 2, y, x + width - 2, y, 255, 255, 255, 255); // top
        SDLGfx.lineRGBA(framebuffer, x + 2, y + height, x + width - 2, y + height, 255, 255, 255, 255); // bottom
        SDLGfx.lineRGBA(framebuffer, x, y + 2, x, y + height - 2, 255, 255, 255, 255); // left
        SDLGfx.lineRGBA(framebuffer, x + width, y + 2, x + width, y + height - 2, 255, 255, 255, 255); // right

        if (filled) {
            SDLGfx.boxRGBA(framebuffer, x + 1, y + 1, x + width - 1, y + height - 1, r, g, b, 255);
        }

        // coins
        SDLGfx.pixelRGBA(framebuffer, x + 1, y + 1, 255, 255, 255, 255);
        SDLGfx.pixelRGBA(framebuffer, x - 1 + width, y + 1, 255, 255, 255, 255);
        SDLGfx.pixelRGBA(framebuffer, x + 1, y - 1 + height, 255, 255, 255, 255);
        SDLGfx.pixelRGBA(framebuffer, x - 1 + width, y - 1 + height, 255, 255, 255, 255);
    }

    /**
     * Left-aligned, not bold.
     */
    public void drawText(SDLSurface framebuffer, String text, int x, int y, int textColor) throws SDLException {
        drawText(framebuffer, text, x, y, textColor, false, ALIGN_LEFT);
    }

    /**
     * Draws one line with its glyph tops at y+4, each glyph 9 pixels high, advancing by glyph
     * width plus 1, or by 3 for a space; unknown characters are skipped with no advance. A glyph
     * is blitted only when its x and the shifted y are above 0, yet the pen still advances. Any
     * exception while drawing is caught and ignored.
     */
    public void drawText(SDLSurface framebuffer, String text, int x, int y, int textColor, boolean bold, int align)
            throws SDLException {

        y += 4;

        try {

            xPos = 0;

            // The measured width is subtracted from every glyph x; e.g. "ab" measures 13 (5 + 5 +
            // 3), so right-aligned at x=100 the first glyph lands at 87, or at 94 when centred.
            if (align == ALIGN_RIGHT)
                xPos = estimateTextLength(text);

            if (align == ALIGN_CENTER)
                xPos = estimateTextLength(text) / 2;

            // currentX is set only after estimateTextLength, which uses the same field as its
            // running total; setting it earlier would start the pen at the measured width.
            currentX = x;
            for (int i = 0; i < text.length(); i++) {
                c = text.charAt(i);
                // Accented e and a, and c-cedilla, are drawn with the plain glyph because the
                // alphabet has no accented forms.
                if (c == 'é' || c == 'è' || c == 'ê')
                    c = 'e';
                if (c == 'à' || c == 'â')
                    c = 'a';
                if (c == 'ç')
                    c = 'c';
                if (c == ' ')
                    currentX += 3;
                else {
                    idx = getCharIndex(c);
                    if (idx != -1) {
                        length = alphabetSize[idx];

                        tx = currentX - xPos;
                        if (tx > 0 && y > 0) {
                            spritePart.setHeight(9);
                            spritePart.setWidth(length);
                            // Source x is the glyph's offset in the strip, found by summing
                            // earlier widths plus gaps.
                            spritePart.setLocation(getCharPosition(c), 0);

                            spriteDest.setHeight(9);
                            spriteDest.setWidth(length);
                            spriteDest.setLocation(currentX - xPos, y);

                            if (textColor == COLOR_RED) {
                                alphabetSurfaceRed.blitSurface(spritePart, framebuffer, spriteDest);
                            } else if (textColor == COLOR_YELLOW) {
                                alphabetSurfaceYellow.blitSurface(spritePart, framebuffer, spriteDest);
                            } else if (textColor == COLOR_LIGHT_GREY) {
                                alphabetSurfaceLightGrey.blitSurface(spritePart, framebuffer, spriteDest);
                            } else if (textColor == COLOR_GREY) {
                                alphabetSurfaceGrey.blitSurface(spritePart, framebuffer, spriteDest);
                            } else {
                                alphabetSurface.blitSurface(spritePart, framebuffer, spriteDest);
                            }

                        }
                        // The pen advances even for clipped glyphs, so a partly visible line keeps
                        // its spacing.
                        currentX = currentX + length + 1;
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Width of text in pixels as drawText lays it out, plus 3 trailing pixels: each known glyph
     * counts its width plus 1, each space 3, unknown characters 0. For "hi", h gives 5 and i gives
     * 2, so the result is 7 + 3 = 10. It overwrites the shared currentX, c and idx fields.
     */
    private int estimateTextLength(String text) {
        currentX = 0;
        int length;

        for (int i = 0; i < text.length(); i++) {
            c = text.charAt(i);
            if (c == 'é' || c == 'è' || c == 'ê')
                c = 'e';
            if (c == 'à' || c == 'â')
                c = 'a';
            if (c == 'ç')
                c = 'c';
            if (c == ' ')
                currentX += 3;
            else {
                idx = getCharIndex(c);
                if (idx != -1) {
                    length = alphabetSize[idx];
                    currentX = currentX + length + 1;
                }
            }
        }
        return currentX + 3;
    }

    /**
     * Linear search of alphabet; -1 when the character has no glyph.
     */
    private int getCharIndex(char c) {
        for (int i = 0; i < alphabet.length; i++) {
            if (alphabet[i] == c)
                return i;
        }
        return -1;
    }

    /**
     * Offset of a glyph in the strip images: the sum of width+1 over all earlier characters. For
     * 'c', 'a' and 'b' are each 4 wide, so the result is 5 + 5 = 10. Returns -1 when absent, which
     * drawText avoids by checking getCharIndex first.
     */
    private int getCharPosition(char c) {
        total = 0;
        for (int i = 0; i < alphabet.length; i++) {
            if (alphabet[i] == c) {
                return total;
            }
            total = total + alphabetSize[i] + 1;
        }
        return -1;
    }

    /**
     * Outline color of the speech pointer's two edges; nothing here changes these values.
     */
    int r = 255;

    int g = 255;

    int b = 255;

    /**
     * Per-box scratch state for render and renderNpcTalk: line offset, box size, the vertical and
     * horizontal shift of the box from its anchor, and the anchor saved for restoring.
     */
    int deplY = 0;

    int totalHeight = 0;

    int maxWidth = 0;

    StringTokenizer tokenizer;

    String currentLine;

    int deplTalk = 0;

    int deplTalkX = 0;

    String talkText;

    TarmakString talkString;

    TarmakString entry;

    int oldX, oldY;

    boolean needTalk;

    /**
     * Draws every queued message once, so it is meant to run each frame. For each entry it
     * measures the lines, computes placement, draws box, pointer, text and optional icon, then
     * advances the timer and restores the anchor.
     */
    public void render(SDLSurface framebuffer) throws SDLException {
        // Parcours de la liste
        for (int i = 0; i < queue.size(); i++) {

            talkString = (TarmakString) queue.get(i);

            // Dessin de la boite de talk
            needTalk = false;
            // The anchor is saved because centring below writes the computed position into the
            // entry; restoring it keeps -1 so the entry is centred again next frame and ignored by
            // moveX and moveY.
            oldX = talkString.getX();
            oldY = talkString.getY();
            talkText = talkString.getText();

            deplY = 0;
            totalHeight = 0;
            maxWidth = 0;

            // Préparation du talk
            needTalk = talkString.isTalk();

            // Line count and widest line are measured on first render and cached in the entry, -1
            // meaning not yet measured; each line adds 8 pixels of height.
            if (talkString.getMaxWidth() == -1 || talkString.getTotalHeight() == -1) {
                tokenizer = new StringTokenizer(talkText, "|");
                while (tokenizer.hasMoreTokens()) {
                    currentLine = tokenizer.nextToken();
                    totalHeight += 8;
                    if (estimateTextLength(currentLine) > maxWidth) {
                        maxWidth = estimateTextLength(currentLine);
                    }
                }
                talkString.setTotalHeight(totalHeight);
                talkString.setMaxWidth(maxWidth);
            } else {
                totalHeight = talkString.getTotalHeight();
                maxWidth = talkString.getMaxWidth();
            }
            // 15 extra pixels leave room for the item icon at the right; not cached, so it is
            // added on every render.
            if (talkString.getIv() != null)
                maxWidth += 15;

            // 4 pixels of padding below the last line.
            totalHeight += 4;

            // Centring uses 160 - maxWidth/2 and 100 - totalHeight/2; centred entries get no
            // pointer since there is no speaker point.
            if (talkString.x == -1) {
                talkString.x = 160 - maxWidth / 2;
                needTalk = false;
            }

            if (talkString.y == -1) {
                talkString.y = 100 - totalHeight / 2;
                needTalk = false;
            }
            // Décalage de la boite au-dessus du locuteur, bornée à l'écran
            deplTalk = 0;
            deplTalkX = 0;
            deplTalk = (needTalk ? totalHeight + 10 : 0);
            deplTalkX = (needTalk ? (talkString.x <= 160 ? 0 : -maxWidth + 10) : 0);

            // The right edge is pulled back to 310, then the left edge pushed to at least 10; the
            // left clamp wins when the box is too wide for both.
            if (talkString.x + deplTalkX + maxWidth >= 310)
                deplTalkX -= talkString.x + deplTalkX + maxWidth - 310;

            if (talkString.x + deplTalkX <= 10)
                deplTalkX = 10 - talkString.x;

            // If lifting would put the top above 0, the lift becomes y-2 so the top sits at 2, and
            // the pointer is dropped.
            if (talkString.y - deplTalk < 0) {
                deplTalk = (deplTalk + (talkString.y - deplTalk)) - 2;
                needTalk = false;
            }

            // The entry is skipped for this frame, not clipped, when its box would reach below
            // 180.
            if (talkString.y - deplTalk >= 0 && talkString.y - deplTalk + totalHeight <= 180) {

                // Affichage de la boite
                if (talkString.border)
                    drawBox(framebuffer, talkString.x + deplTalkX - 2, talkString.y - deplTalk - 2, maxWidth + 2,
                            totalHeight + 2, true);

                // Pointe de talk
                if (needTalk) {

                    // The pointer is a triangle whose base is 10 pixels above the anchor and whose
                    // tip is at x+10 on the anchor's y; the base spans x+18..x+36 on the left half
                    // of the screen and x-16..x-2 on the right. Lines from every base pixel to the
                    // tip fill it in the box blue, then two edges outline it with r, g, b.
                    int pointXLeft;
                    int pointXRight;
                    int pointXDown;

                    if (talkString.x <= 160) {
                        pointXLeft = talkString.x + 18;
                        pointXRight = talkString.x + 36;
                        pointXDown = talkString.x + 10;
                    } else {
                        pointXLeft = talkString.x - 16;
                        pointXRight = talkString.x - 2;
                        pointXDown = talkString.x + 10;
                    }

                    int pointYDown = talkString.y;
                    int pointYUp = talkString.y - 10;

                    for (int j = pointXLeft + 1; j < pointXRight; j++) {
                        SDLGfx.lineRGBA(framebuffer, j, pointYUp, pointXDown, pointYDown, 50, 50, 255, 255);
                    }

                    SDLGfx.lineRGBA(framebuffer, pointXLeft, pointYUp, pointXDown, pointYDown, r, g, b, 255);
                    SDLGfx.lineRGBA(framebuffer, pointXRight, pointYUp, pointXDown, pointYDown, r, g, b, 255);
                }

                // Affichage du texte
                StringTokenizer tokenizer = new StringTokenizer(talkText, "|");
                String line;
                while (tokenizer.hasMoreTokens()) {
                    line = tokenizer.nextToken();
                    // Lines are 8 pixels apart; with drawText's +4 shift the first line's glyphs
                    // start 2 pixels below the box top.
                    drawText(framebuffer, line, talkString.x + deplTalkX + 1, talkString.y + deplY - deplTalk - 2,
                            talkString.getColor());
                    deplY += 8;
                }

                // Icône de l'objet selon son type
                if (talkString.getIv() != null) {
                    if (talkString.getIv().getObjectType() == 1) {
                        ItemManager.getHandle().draw(((Weapon) talkString.getIv()).getSmallImageId(),
                                talkString.x + deplTalkX + maxWidth - 12, talkString.y + deplY / 2 - deplTalk - 4);

                    } else if (talkString.getIv().getObjectType() == 4) {

                        if (((Consumable) talkString.getIv()).getConsumableType() == Consumable.MANA_PILLS) {
                            ItemManager.getHandle().draw(17, talkString.x + deplTalkX + maxWidth - 12,
                                    talkString.y + deplY / 2 - deplTalk - 4);
                        } else {
                            ItemManager.getHandle().draw(16, talkString.x + deplTalkX + maxWidth - 12,
                                    talkString.y + deplY / 2 - deplTalk - 4);
                        }

                    } else if (talkString.getIv().getObjectType() == 5) {

                        ItemManager.getHandle().draw(19, talkString.x + deplTalkX + maxWidth - 12,
                                talkString.y + deplY / 2 - deplTalk - 4);

                    }

                    else if (talkString.getIv().getObjectType() == 3) {

                        ItemManager.getHandle().draw(QuestManager.getQuestItemIcon(talkString.getIv().getName()),
                                talkString.x + deplTalkX + maxWidth - 12, talkString.y + deplY / 2 - deplTalk - 4);

                    } else if (talkString.getIv().getObjectType() == 2) {

                        ItemManager.getHandle().draw(21, talkString.x + deplTalkX + maxWidth - 12,
                                talkString.y + deplY / 2 - deplTalk - 4);

                    } else if (talkString.getIv().getObjectType() == 6) {

                        ItemManager.getHandle().draw(58, talkString.x + deplTalkX + maxWidth - 12,
                                talkString.y + deplY / 2 - deplTalk - 4);

                    } else if (talkString.getIv().getObjectType() == 7) {

                        ItemManager.getHandle().draw(61 + ((Buff) talkString.getIv()).getType(), talkString.x + deplTalkX + maxWidth - 12,
                                talkString.y + deplY / 2 - deplTalk - 4);

                    }
                }

            }

            // Entries with timer -1 are never removed here. On expiry the entry is removed and i
            // stepped back so the next entry, now at index i, is not skipped.
            if (talkString.getTimer() != -1) {
                // gestion du délai
                if (talkString.getCount().next()) {
                    queue.remove(talkString);
                    i--;
                }
            }

            talkString.setX(oldX);
            talkString.setY(oldY);
        }
    }

    /**
     * Scrolls queued anchors against the view: when the view moves right by 4, every anchor moves
     * left by 4; centred entries (-1) are left alone.
     */
    public void moveX(int xDepl) {
        for (int i = 0; i < queue.size(); i++) {
            entry = (TarmakString) queue.get(i);
            if (entry.getX() != -1)
                entry.setX(entry.getX() - xDepl);
        }
    }

    /**
     * Same as moveX for the vertical axis.
     */
    public void moveY(int yDepl) {
        for (int i = 0; i < queue.size(); i++) {
            entry = (TarmakString) queue.get(i);
            if (entry.getY() != -1)
                entry.setY(entry.getY() - yDepl);
        }
    }

    /**
     * Removes only untimed entries; stepping i back after each removal keeps the following element
     * from being skipped.
     */
    public void removeTalks() {
        for (int i = 0; i < queue.size(); i++) {
            entry = (TarmakString) queue.get(i);
            if (entry.getTimer() == -1) {
                queue.remove(entry);
                i--;
            }

        }
    }

    /**
     * Drops all queued messages by replacing the list.
     */
    public void clear() {
        queue = new ArrayList();
    }

    /**
     * Draws one speech box immediately, without queueing, with the same sizing, placement and
     * pointer rules as render. When NpcManager returns a face for npcId, it sits at the top left
     * in a 41-pixel frame, the first five lines are measured and drawn 40 pixels further right,
     * and the box is at least 40 pixels high before padding. Without a face the entry is white,
     * bordered and has a pointer.
     */
    public void renderNpcTalk(SDLSurface framebuffer, String text, int x, int y, int npcId) throws SDLException {

        SDLSurface face = NpcManager.getHandle().getNpcFace(npcId);

        if (face == null) {
            talkString = new TarmakString(text, x, y, 0, COLOR_WHITE, true, true, null);
        } else {
            talkString = new TarmakString(text, x, y, 0);
        }

        // Dessin de la boite de talk
        needTalk = false;
        oldX = talkString.getX();
        oldY = talkString.getY();
        talkText = talkString.getText();

        deplY = 0;
        totalHeight = 0;
        maxWidth = 0;

        // Préparation du talk
        needTalk = talkString.isTalk();
        // Counts lines so only the first five, spanning 40 pixels at 8 each, are offset past the
        // face.
        int surroundFace = 0;

        if (talkString.getMaxWidth() == -1 || talkString.getTotalHeight() == -1) {
            tokenizer = new StringTokenizer(talkText, "|");
            while (tokenizer.hasMoreTokens()) {
                currentLine = tokenizer.nextToken();
                totalHeight += 8;
                // Example: with a face and lines measuring 30 and 50, both get +40, so maxWidth is
                // 90; height 16 is raised to 40, then padded to 44.
                int estimateWidth = estimateTextLength(currentLine);
                // Les 5 premières lignes sont décalées à droite du visage
                if (surroundFace < 5 && face != null)
                    estimateWidth += 40;
                if (estimateWidth > maxWidth) {
                    maxWidth = estimateWidth;
                }
                surroundFace++;
            }
            talkString.setTotalHeight(totalHeight);
            talkString.setMaxWidth(maxWidth);
        } else {
            totalHeight = talkString.getTotalHeight();
            maxWidth = talkString.getMaxWidth();
        }

        if (face != null && totalHeight < 40)
            totalHeight = 40;

        totalHeight += 4;

        if (talkString.x == -1) {
            talkString.x = 160 - maxWidth / 2;
            needTalk = false;
        }

        if (talkString.y == -1) {
            talkString.y = 100 - totalHeight / 2;
            needTalk = false;
        }
        // Décalage de la boite au-dessus du locuteur, bornée à l'écran
        deplTalk = 0;
        deplTalkX = 0;
        deplTalk = (needTalk ? totalHeight + 10 : 0);
        deplTalkX = (needTalk ? (talkString.x <= 160 ? 0 : -maxWidth + 10) : 0);

        if (talkString.x + deplTalkX + maxWidth >= 310)
            deplTalkX -= talkString.x + deplTalkX + maxWidth - 310;

        if (talkString.x + deplTalkX <= 10)
            deplTalkX = 10 - talkString.x;

        if (talkString.y - deplTalk < 0) {
            deplTalk = (deplTalk + (talkString.y - deplTalk)) - 2;
            needTalk = false;
        }

        if (talkString.y - deplTalk >= 0 && talkString.y - deplTalk + totalHeight <= 180) {

            // Affichage de la boite
            if (talkString.border)
                drawBox(framebuffer, talkString.x + deplTalkX - 2, talkString.y - deplTalk - 2, maxWidth + 3,
                        totalHeight + 2, true);

            // Pointe de talk
            if (needTalk) {

                int pointXLeft;
                int pointXRight;
                int pointXDown;

                if (talkString.x <= 160) {
                    pointXLeft = talkString.x + 18;
                    pointXRight = talkString.x + 36;
                    pointXDown = talkString.x + 10;
                } else {
                    pointXLeft = talkString.x - 16;
                    pointXRight = talkString.x - 2;
                    pointXDown = talkString.x + 10;
                }

                int pointYDown = talkString.y;
                int pointYUp = talkString.y - 10;

                for (int j = pointXLeft + 1; j < pointXRight; j++) {
                    SDLGfx.lineRGBA(framebuffer, j, pointYUp, pointXDown, pointYDown, 50, 50, 255, 255);
                }

                SDLGfx.lineRGBA(framebuffer, pointXLeft, pointYUp, pointXDown, pointYDown, r, g, b, 255);
                SDLGfx.lineRGBA(framebuffer, pointXRight, pointYUp, pointXDown, pointYDown, r, g, b, 255);
            }

            // Affichage du texte
            StringTokenizer tokenizer = new StringTokenizer(talkText, "|");
            String line;

            if (face != null) {
                face.blitSurface(framebuffer,
                        new SDLRect(talkString.x + deplTalkX + 1, talkString.y + deplY - deplTalk + 1));
                drawBox(framebuffer, talkString.x + deplTalkX, talkString.y + deplY - deplTalk, 41, 41, false);
                surroundFace = 0;
                while (tokenizer.hasMoreTokens()) {
                    line = tokenizer.nextToken();
                    if (surroundFace < 5) {

                        drawText(framebuffer, line, talkString.x + deplTalkX + 44, talkString.y + deplY - deplTalk - 2,
                                talkString.getColor());
                        surroundFace++;
                    } else {
                        drawText(framebuffer, line, talkString.x + deplTalkX + 3, talkString.y + deplY - deplTalk - 2,
                                talkString.getColor());
                    }
                    deplY += 8;
                }
            } else {

                while (tokenizer.hasMoreTokens()) {
                    line = tokenizer.nextToken();
                    drawText(framebuffer, line, talkString.x + deplTalkX + 3, talkString.y + deplY - deplTalk - 2,
                            talkString.getColor());
                    deplY += 8;
                }
            }
        }

        talkString.setX(oldX);
        talkString.setY(oldY);
    }

}
