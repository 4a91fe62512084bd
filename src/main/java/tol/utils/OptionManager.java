/*
 * Keeps one shared list of bonus pickups and runs the per-frame work on it: overlap tests against
 * a rectangle, shifting every pickup by a displacement, and drawing. Callers reach the single
 * instance through getHandle, add or remove Option objects, shift them with moveX and moveY, and
 * call draw each frame. draw also drops any option whose isTimer() is true, so removal of those
 * options happens only while drawing. All loops reuse the field o as a scratch reference.
 */
package tol.utils;

import java.util.ArrayList;

import sdljava.SDLException;
import sdljava.video.SDLSurface;

/**
 * OptionManager
 * is the singleton utility class that manages all the option bonuses
 */
    public class OptionManager {
        /**
         * Created lazily by getHandle on first use; there is no locking, so the first call is
         * expected from a single thread.
         */
        private static OptionManager handle = null;
        /**
         * Type codes compared against Option.getType(); draw picks an icon from them, and
         * hitOption skips CIGARET_OPTION.
         */
        public static final int MONEY_OPTION = 0;
        public static final int LIFE_OPTION = 1;
        public static final int QUEST_OPTION = 2;
        public static final int AMMO_OPTION = 3;
        public static final int PILL_OPTION = 4;
        public static final int CIGARET_OPTION = 5;
        public static final int GRENADE_OPTION = 6;
        public static final int ARMOR_OPTION = 7;

        /**
         * Raw list whose elements are all cast to Option, so anything else added here fails with a
         * ClassCastException on the next loop.
         */
        ArrayList options = new ArrayList();
        /**
         * Scratch reference overwritten by every loop; after hitOption or draw it still points at
         * the last option inspected.
         */
        Option o;

        private OptionManager() {
            super();
        }

        public static OptionManager getHandle() {
            if (handle == null) {
                handle = new OptionManager();
            }
            return handle;
        }

        public void add(Option o) {
            options.add(o);
        }

        public void remove(Option o) {
            options.remove(o);
        }


        public void clear() {
            // Replaces the list rather than emptying it, so a reference to the old list held
            // elsewhere keeps its contents.
            options = new ArrayList();
        }

        /**
         * @param x
         * @param y
         * @param width
         * @param height
         * @return the first option (other than a cigaret) overlapping the given rectangle, or null
         */
        public Option hitOption(int x, int y, int width, int height) {
            // Each option counts as a 10x10 box at its x,y, and the overlap test is strict: a
            // rectangle with x=0 and width=10 does not hit an option at x=10, because 0+10 > 10 is
            // false.
            for (int i = 0; i < options.size(); i++) {
                o = (Option)options.get(i);
                if (o.getType() != CIGARET_OPTION) {
                    if ((x + width > o.getX()) && (x < o.getX() + 10)) {
                        if ((y + height > o.getY()) && (y < o.getY() + 10)) {

                            return o;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Subtracts the displacement from every option, so xDepl=5 moves an option at x=100 to
         * x=95; moveY does the same on y.
         */
        public void moveX(int xDepl) {
            for (int i = 0; i < options.size(); i++) {
                o = (Option)options.get(i);
                o.setX(o.getX() - xDepl);
            }
        }

        public void moveY(int yDepl) {
            for (int i = 0; i < options.size(); i++) {
                o = (Option)options.get(i);
                o.setY(o.getY() - yDepl);
            }
        }

        public void draw(SDLSurface framebuffer) throws SDLException {
            int type = 0;
            for (int i = 0; i < options.size(); i++) {
                o = (Option)options.get(i);

                // The list shrinks on removal, so i is stepped back to revisit the element that
                // moved into slot i.
                if (o.isTimer()) {
                    options.remove(o);
                    i--;
                } else if ((o.getX() > -20) && (o.getX() < 320) && (o.getY() > -20) && (o.getY() < 200)) {
                    // Below a timer of 150, every value with remainder 1 modulo 3 is skipped,
                    // which makes the icon blink: 148 is hidden, 147 and 149 are drawn.
                    if ((o.getTimer() >= 150) || (o.getTimer() % 3 != 1)) {
                        if (o.getType() == MONEY_OPTION) {
                            ItemManager.getHandle().draw(0, o.getX(), o.getY());
                        } else if (o.getType() == LIFE_OPTION) {
                            ItemManager.getHandle().draw(1, o.getX(), o.getY());
                        } else if (o.getType() == QUEST_OPTION) {
                            ItemManager.getHandle().draw(QuestManager.getQuestItemIcon(o.getName()), o.getX(), o.getY());
                        } else if (o.getType() == AMMO_OPTION) {
                            // For ammo, getMoney() is used as the weapon id, and assault weapons
                            // share the SMG icon offset.
                            type = WeaponManager.getHandle().getWeapon(o.getMoney()).getType();
                            if (type == Weapon.TYPE_ASSAULT) {
                                type = Weapon.TYPE_SMG;
                            }
                            ItemManager.getHandle().draw(5 + type, o.getX(), o.getY());
                        } else if (o.getType() == PILL_OPTION) {
                            // Pills with any other getMoney() value match neither branch, so no
                            // icon is drawn for them.
                            if (o.getMoney() == Buff.SPEED_BOOST) {
                                ItemManager.getHandle().draw(62, o.getX(), o.getY());
                            } else if (o.getMoney() == Buff.CRIT_BOOST) {
                                ItemManager.getHandle().draw(63, o.getX(), o.getY());
                            }
                        } else if (o.getType() == CIGARET_OPTION) {
                            ItemManager.getHandle().draw(74, o.getX(), o.getY());
                        } else if (o.getType() == GRENADE_OPTION) {
                            ItemManager.getHandle().draw(24, o.getX(), o.getY());
                        } else if (o.getType() == ARMOR_OPTION) {
                            ItemManager.getHandle().draw(164, o.getX(), o.getY());
                        }
                    } //end if(option.getTimer()>=150||option.getTimer()%3!=1)
                }
            }//end for
        }


    }
