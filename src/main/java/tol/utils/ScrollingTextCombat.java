/*
 * Keeps a queue of combat texts and releases them one at a time into an on-screen list, so texts
 * added together appear staggered. Each render call draws every shown entry above the given point,
 * colored by type and height or as an item icon. It then lifts each entry by one pixel and drops
 * it once it has climbed past 40.
 */
package tol.utils;

import java.util.ArrayList;

import sdljava.SDLException;
import sdljava.video.SDLRect;
import sdljava.video.SDLSurface;

/**
* A dynamic text string shown in combat. Scrolls up on screen,
* and disappears after a while.
*/
public class ScrollingTextCombat    {

    public static final int COMBAT_TEXT=1;
    public static final int RED_TEXT=2;

    /**
     * Texts currently drawn, filled from the front of inQueue in the order they were added.
     */
    ArrayList toShow=new ArrayList();
    ArrayList inQueue=new ArrayList();
    /**
     * Paces releases from the queue: a text moves to toShow only on a render call where next()
     * returns true.
     */
    Counter addToCounter=new Counter(8);
    SDLRect spritePart=new SDLRect();
    SDLRect spriteDest=new SDLRect();
    int posY;
    TextCombatString tcs;
    int color;

    /**
    * Clear the shown and queued texts (do not repaint the screen, leave this
    * to the graphics engine).
    */
    public void clear() {
        // New lists replace the old ones rather than emptying them.
        toShow=new ArrayList();
        inQueue=new ArrayList();
    }

    /**
    * Add a text string to the screen
    */
    public void add(String text, int type, boolean crit) {
        // type is expected to be COMBAT_TEXT or RED_TEXT; a non-crit text of any other type is
        // never drawn but still scrolls and expires.
        inQueue.add(new TextCombatString(text,0,type,crit));
    }

    /**
    * Add text on screen calculating coordonate.
    */
    public void render(SDLSurface framebuffer, int x, int y) throws SDLException {

        // Every text is drawn at posY minus its own offset, so a larger offset puts it higher on
        // screen.
        posY=y-5;

        if ((inQueue.size()>0) && (addToCounter.next())) {
            tcs=(TextCombatString)inQueue.get(0);
            toShow.add(tcs);
            inQueue.remove(tcs);
        }

        for (int i=0;i<toShow.size();i++) {

            tcs=(TextCombatString)toShow.get(i);

            color=255;

            if (tcs.getYDepl()>30) {
                color=100;
            } else if (tcs.getYDepl()>20) {
                color=150;
            } else if (tcs.getYDepl()>10) {
                color=200;
            }

            // The id follows the prefix, which is 8 characters for "#WEAPON:" and 6 for "#ITEM:",
            // so "#ITEM:12" draws item 12; a non-numeric id throws NumberFormatException out of
            // render.
            if (tcs.getText().startsWith("#WEAPON:")) {

                ItemManager.getHandle().draw(Integer.parseInt(tcs.getText().substring(8)), x, posY-tcs.getYDepl());

            } else if (tcs.getText().startsWith("#ITEM:")) {

                ItemManager.getHandle().draw(Integer.parseInt(tcs.getText().substring(6)), x, posY-tcs.getYDepl());

            } else {

                // Crit texts are always yellow, whatever their type.
                if (!tcs.isCrit()) {

                    // Combat text changes color as it scrolls up
                    if ((tcs.getType()==COMBAT_TEXT) && (tcs.getYDepl()<20)) {
                        // Offsets 0 to 19 draw white, 20 to 29 light grey, and 30 and above grey.
                        TextGenerator.getHandle().drawText(framebuffer, tcs.getText(), x, posY-tcs.getYDepl(), TextGenerator.COLOR_WHITE, false, TextGenerator.ALIGN_CENTER);
                    } else if ((tcs.getType()==COMBAT_TEXT) && (tcs.getYDepl()<30)) {
                        TextGenerator.getHandle().drawText(framebuffer, tcs.getText(), x, posY-tcs.getYDepl(), TextGenerator.COLOR_LIGHT_GREY, false, TextGenerator.ALIGN_CENTER);
                    } else if (tcs.getType()==COMBAT_TEXT) {
                        TextGenerator.getHandle().drawText(framebuffer, tcs.getText(), x, posY-tcs.getYDepl(), TextGenerator.COLOR_GREY, false, TextGenerator.ALIGN_CENTER);
                    } else if (tcs.getType()==RED_TEXT) {
                        TextGenerator.getHandle().drawText(framebuffer, tcs.getText(), x, posY-tcs.getYDepl(), TextGenerator.COLOR_RED, false, TextGenerator.ALIGN_CENTER);
                    }

                } else {
                    TextGenerator.getHandle().drawText(framebuffer, tcs.getText(), x, posY-tcs.getYDepl(), TextGenerator.COLOR_YELLOW, tcs.isCrit(), TextGenerator.ALIGN_CENTER);
                }

            }

            // The offset grows by one per render call and the text is removed once it exceeds 40;
            // i is decremented so the element shifted into this index is not skipped.
            tcs.setYDepl( tcs.getYDepl()+1 );

            if (tcs.getYDepl()>40) {
                toShow.remove(tcs);
                i--;
            }

        }

    }


}
