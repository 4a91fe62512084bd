/*
 * Keeps the list of enemies for one zone and runs them each frame. manageEnnemis ticks stun, aggro
 * and damage over time, then hands each enemy to a behaviour routine chosen by its mob class; that
 * routine moves it on the cell grid, fires projectiles or raises the matrix flags. A position is a
 * cell (zoneX, zoneY) plus a pixel offset (deplX, deplY) that runs to ±20 before the enemy steps
 * into the next cell; screen pixels are (zone - start) * 20 + offset - player scroll. Direction
 * codes are 1 down, 2 up, 3 right and 4 left. Chasing uses an A* search that writes its costs into
 * the shared zone cells, and many scratch values live in fields, so calls must not overlap.
 * drawEnnemis sorts the list, draws it and returns the on-screen collision rectangles, and the
 * per-frame flags and lightnings are read back through the getters after manageEnnemis.
 */
package tol.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import sdljava.SDLException;
import sdljava.video.SDLRect;
import sdljava.video.SDLSurface;

import sdljavax.gfx.SDLGfx;

/**
 *
 * Class which is responsible for the little enemies
 *
 */
public class EnnemisManager {

    /**
     * Faction codes are compared with MobType.getFaction(). In this class, FACTION_NO_FACTION
     * enemies never receive aggro spread from a neighbour, and FACTION_POPULATION enemies are
     * never pulled into combat by the proximity test in manageAgro.
     */
    public static final int FACTION_NO_FACTION = 0;
    public static final int FACTION_POPULATION = 1;
    public static final int FACTION_THUGS      = 2;
    public static final int FACTION_UNDEADS    = 3;

    /**
     * Half-size, in cells, of the box in which a sentinel looks for the player: up to 6 columns
     * and 4 rows on either side of the guard's cell. The sight cone test in manageMatrixGuard only
     * runs inside this box.
     */
    public static final int MATRIX_SENTINEL_X  = 6;
    public static final int MATRIX_SENTINEL_Y  = 4;

    /**
     * Raw list of Ennemi objects. drawEnnemis replaces it with a newly sorted list each frame and
     * clearEnnemis replaces it with an empty one, so a reference taken from getEnnemis before
     * either call no longer sees later additions or removals.
     */
    ArrayList ennemis = new ArrayList();
    /**
     * Advanced once per drawEnnemis call. On calls where next() reports true, every mob type's own
     * animation counter is advanced, so all enemies of one type share the same animation frame.
     */
    Counter   animCounter = new Counter( 10 );
    /**
     * Advanced once per manageEnnemis call. Damage over time is applied only on the frames where
     * next() reports true, and then to every eligible enemy at once.
     */
    Counter   dotCounter = new Counter( 100 );
    /**
     * Orders enemies before drawing so that lower sprites overlap higher ones; see compare.
     */
    EnnemisComparator ennemisComp = new EnnemisComparator();
    /**
     * Shared scratch reference. getNumEnnemis, clearEnnemisAgro, isCellEnnemiDestination, both
     * draw loops, areThereEnnemisFromGroupAlive and popEnnemi all reassign it. Code that keeps
     * reading it across one of those calls sees whichever enemy the callee stopped on. The AI
     * methods and the manageEnnemis loop have their own en, which hides this field.
     */
    private Ennemi    en;
    int computedNextDirection = 0;
    /**
     * matrixHit is set when a bouncer shares the player's cell, matrixSeen when a sentinel spots
     * the player, and gotAgro when any enemy enters combat or has combat spread to it. All three
     * are reset at the start of manageEnnemis, so they describe only the frame just processed.
     */
    boolean matrixHit = false;
    boolean matrixSeen = false;
    boolean gotAgro = false;
    /**
     * Sentinel beams produced during the current frame. A new list is made on each manageEnnemis
     * call, so getLightnings has to be read before the next frame or the beams are lost.
     */
    ArrayList lightnings = new ArrayList();

    /**
     * Sprite drawn in front of an enemy while its flashion flag is on; the frame used is the
     * enemy's direction minus one.
     */
    Sprite flashionSprite;

    public EnnemisManager( SDLSurface framebuffer )
        throws SDLException {

        flashionSprite = new Sprite( framebuffer, "anims/flashion.gif", 3 );
    }

    /**
     * Returns the number of enemies currently alive and not dying.
     */
    public int getNumEnnemis() {
        // Dying enemies still report isAlive() but are left out here, so the count covers only
        // enemies that are not yet playing their death animation. Dead enemies that remain in the
        // list as corpses are not counted either.
        int num = 0;
        for( int i = 0; i < ennemis.size(); i++ ) {
            en = (Ennemi)ennemis.get( i );
            if( en.isAlive() && !en.dying ) {
                num++;
            }
        }
        return num;
    }

    /**
     * Returns the enemy list.
     */
    public ArrayList getEnnemis() {
        // Returns the live list, not a copy, so changes made through it affect the manager.
        // Because drawEnnemis swaps in a new sorted list each frame, the returned object goes
        // stale after the next draw.
        return ennemis;
    }

    /**
     * Add an enemy.
     */
    public void addEnnemi( Ennemi en ) {
        // Appends at the end of the list. manageEnnemis visits enemies in list order, and
        // drawEnnemis re-sorts the list before drawing.
        ennemis.add( en );
    }

    /**
     * Removes all enemies.
     */
    public void clearEnnemis() {
        // Replaces the list object instead of emptying it, so a list obtained earlier from
        // getEnnemis still holds the old enemies.
        ennemis = new ArrayList();
    }

    /**
     * Returns enemy number i.
     */
    public Ennemi getEnnemi( int i ) {
        // The index follows the current list order, which drawEnnemis re-sorts every frame, so an
        // index is only stable between draws. An index out of range throws
        // IndexOutOfBoundsException from ArrayList.
        return (Ennemi)ennemis.get( i );
    }

    /**
     * Removes all agro.
     */
    public void clearEnnemisAgro() {
        for( int i = 0; i < ennemis.size(); i++ ) {
            this.en = (Ennemi)ennemis.get( i );
            // Only the combat flag is cleared; outOfRange, counters and positions keep their
            // values, so an enemy can re-enter combat through manageAgro on the next frame if the
            // player is still close.
            en.setInCombat( false );
        }
    }

    Counter lifeRegenCounter = new Counter( 50 );

    /**
     * Called at every frame.
     * Manage enemies agro, damage over time, and then call the proper function based on mob class.
     */
    int distX, distY;
    /**
     * Scratch fields shared across methods. distX and distY hold per-axis cell distances to the
     * player from whichever method last set them: manageAgro first, then the shooting routines
     * overwrite them. rng holds the weapon range read in manageAgro. e is the other enemy examined
     * while aggro spreads.
     */
    int rng;
    Ennemi e;
    /**
     * Must run once per frame, before drawing. zone is indexed [y][x]; startX/startY are the first
     * visible cell; playerDepl/playerVerticalDepl are the player's pixel scroll; x/y are the
     * player's screen pixel position; shots and throwed receive new enemy projectiles and
     * grenades; collisionElements is used for obstacle and line-of-sight tests.
     */
    public void manageEnnemis( TarmakZoneCell[][] zone, int zoneWidth, int zoneHeight, int playerPosX, int playerPosY, int startX, int startY, int x, int y, int playerDepl, int playerVerticalDepl, ArrayList shots, ArrayList throwed, ArrayList ennemisOnScreen, ArrayList collisionElements ) {

        TarmakLogger.getHandle().log("In manage ennemis");

        // dotTick is decided once per frame, before the loop, so every enemy carrying damage over
        // time takes its tick on the same frame.
        dotTick = false;
        if( dotCounter.next() ) {
            dotTick = true;
        }

        // The frame flags and the lightning list are rebuilt from scratch on each call, so
        // anything reading them sees only what happened during this frame.
        matrixHit = false;
        matrixSeen = false;
        gotAgro = false;
        lightnings = new ArrayList();

        lifeRegenCounter.next();

        // loops thru enemies
        for( int i = 0; i < ennemis.size(); i++ ) {

            TarmakLogger.getHandle().log("Manage ennemi "+i);

            // The test below skips dead enemies entirely, although they stay in the list so that
            // drawEnnemis can show them as corpses. Dying enemies are skipped too, except
            // vehicles, which keep driving along their road while dying.
            Ennemi en = (Ennemi)ennemis.get( i );

            // if the enemy is alive
            if( en.isAlive() && ( ( !en.isDying() ) || ( en.isDying() && en.getType().getType() == MobType.VEHICULES ) ) ) {

                // if stunned, just reduce the stun counter
                if( en.isStunned() ) {
                    // A stunned enemy does nothing else this frame: no aggro check, no damage over
                    // time, no movement and no nextAnim. Only its stun counter advances, and
                    // setStunned(false, 0) frees it on the frame next() reports true.
                    if( en.getStuntCounter().next() ) {
                        en.setStunned( false, 0 );
                    }
                }
                else { // not stunned

                    TarmakLogger.getHandle().log("Manage agro");

                    // manage agro
                    manageAgro( zone, en, playerPosX, playerPosY );

                    // Once a shot has moved the hit counter off zero, it is advanced here every
                    // frame. The shooting code only fires while getCounter() reads 0, so this tick
                    // is what spaces shots apart.
                    if( en.getHitCounter().getCounter() > 0 ) {
                        en.getHitCounter().next();
                    }

                    // manage dot
                    TarmakLogger.getHandle().log("Manage dot");
                    // Types flagged isOnlyShotWhileStunned take no tick here. Stunned enemies
                    // never reach this point either, so for those types this loop never applies
                    // damage over time.
                    if( dotTick && !en.getType().isOnlyShotWhileStunned() ) {
                        for( int d = 0; d < en.getDots().size(); d++ ) {
                            // dot and dotDmg are fields reused for every enemy; their values only
                            // mean something inside this loop.
                            dot = (Dot)en.getDots().get( d );
                            dotDmg = dot.hit();
                            // A Dot whose hit() returns 0 is treated as finished and removed. d--
                            // keeps the index on the element that slid into its slot, so the next
                            // Dot is not skipped.
                            if( dotDmg == 0 ) {
                                en.getDots().remove( dot );
                                d--;
                            }
                            else {
                                en.setLife(
                                          en.getLife() -
                                          dot.getDmg() );
                                // The value returned by hit() is shown as scrolling combat text
                                // above the enemy on each tick.
                                en.getSct().add(
                                               "" + dotDmg,
                                               ScrollingTextCombat.COMBAT_TEXT, false );

                                // Damage over time cannot kill: life is floored at 1 and the Dot
                                // is dropped. Example: life 4 and a tick of 6 gives -2, which
                                // becomes 1, and the Dot is removed, so other damage has to finish
                                // the enemy.
                                if( en.getLife() < 1 ) {
                                    en.setLife( 1 );
                                    en.getDots().remove( dot );
                                    d--;
                                }
                            }
                        }
                    }


                    // calls the proper function based on mob class
                    TarmakLogger.getHandle().log("Manage from type");
                    // Dispatch by mob class. TURRET_MOB and STATIC_SHOOT_MOB share
                    // manageEnnemiStaticShoot, the two destructible object classes have no
                    // behaviour, and any class not listed falls to the critter walk in the default
                    // branch.
                    switch( en.getType().getType() ) {
                        case MobType.STATIC_MOB:
                            manageEnnemiStatic( en );
                            break;
                        case MobType.ZOMBIE_MOB:
                            manageEnnemiZombie( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, ennemisOnScreen, collisionElements, startX, startY, playerDepl, playerVerticalDepl, x, y );
                            break;
                        case MobType.SHOOT_MOB:
                            manageEnnemiShoot( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, startX, startY, x, y, playerDepl, playerVerticalDepl, shots, throwed, ennemisOnScreen, collisionElements );
                            break;
                        case MobType.STATIC_SHOOT_MOB:
                            manageEnnemiStaticShoot( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, startX, startY, x, y, playerDepl, playerVerticalDepl, shots, throwed, ennemisOnScreen, collisionElements );
                            break;
                        case MobType.TURRET_MOB:
                            manageEnnemiStaticShoot( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, startX, startY, x, y, playerDepl, playerVerticalDepl, shots, throwed, ennemisOnScreen, collisionElements );
                            break;
                        case MobType.MATRIX_BOUNCER:
                            manageMatrixBouncer( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY );
                            break;
                        case MobType.MATRIX_GUARD:
                            manageMatrixGuard( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, ennemisOnScreen, startX, startY, playerDepl, playerVerticalDepl, x, y );
                            break;
                        case MobType.MATRIX_BLOCK:
                            manageMatrixBlock( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, ennemisOnScreen, startX, startY, playerDepl, playerVerticalDepl, x, y );
                            break;
                        case MobType.VEHICULES:
                            manageVehicules( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, ennemisOnScreen, startX, startY, playerDepl, playerVerticalDepl, x, y );
                            break;

                        // Destructible objects do not act, but they still reach nextAnim below
                        // like every other non-stunned enemy.
                        case MobType.DESTRUCTIBLE_OBJECTS:
                            break;
                        case MobType.DESTRUCTIBLE_OBJECTS_EXPLOSIVE:
                            break;

                            // then, those which only need agro
                        default:
                            manageEnnemiCritter( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, ennemisOnScreen, collisionElements, startX, startY, playerDepl, playerVerticalDepl, x, y );
                    }

                    // calls the proper animation function
                    en.nextAnim();

                    // a vehicle at the end of its road has left the list, and the next enemy
                    // took its place
                    if( !ennemis.contains( en ) ) {
                        // Without this step back, the loop's i++ would jump over the enemy that
                        // moved into the removed vehicle's slot, and that enemy would miss its
                        // turn this frame.
                        i--;
                    }

                } // end if not stunned
            } // end if alive
        } // end loop

    }

    /**
     * Manages the Bouncing Agent enemies.
     * They never stop moving.
     */
    void manageMatrixBouncer( TarmakZoneCell[][] zone, int zoneWidth, int zoneHeight, Ennemi en, int playerPosX, int playerPosY ) {

        // enemy never moves, we must initialize it
        if( en.getMovementX() == 0 && en.getMovementY() == 0 ) {
            // Zero movement on both axes is the uninitialised marker. A bouncer in that state gets
            // the type speed on both axes, so it starts travelling diagonally toward increasing x
            // and y.
            en.setMovementX(
                           en.getType().getSpeed() );
            en.setMovementY(
                           en.getType().getSpeed() );
        }

        // moves
        en.setDeplX( en.getDeplX() + en.getMovementX() );
        // No obstacle test happens while the bouncer is between cells; walls are only looked at
        // when its offset crosses a cell boundary.
        en.setDeplY( en.getDeplY() + en.getMovementY() );

        // if x or y is 20, we must calculate if the enemy must reverse its movement or not (because of a wall)
        if( en.getDeplX() >= 20 ) {
            // The offset is reset to 0 rather than reduced by 20, so any overshoot is dropped.
            // Example: at speed 3 the offset goes 18 then 21, and the bouncer enters the next cell
            // at offset 0.
            en.setDeplX( 0 );
            en.setZoneX( en.getZoneX() + 1 );
            // The wall test looks at the cell beyond the one just entered, so the bouncer turns
            // around before it reaches a BLOCK cell. Only cells of type BLOCK turn it.
            if( zone[en.getZoneY()][en.getZoneX() + 1].getType() == TarmakZoneCell.BLOCK ) {
                en.setMovementX(
                               -en.getType().getSpeed() );
            }
        }
        // The negative and vertical cases mirror the one above. Each axis reverses on its own, so
        // diagonal travel reflects off walls the way a ball would.
        if( en.getDeplX() <= -20 ) {
            en.setDeplX( 0 );
            en.setZoneX( en.getZoneX() - 1 );
            if( zone[en.getZoneY()][en.getZoneX() - 1].getType() == TarmakZoneCell.BLOCK ) {
                en.setMovementX(
                               en.getType().getSpeed() );
            }
        }
        if( en.getDeplY() >= 20 ) {
            en.setDeplY( 0 );
            en.setZoneY( en.getZoneY() + 1 );
            if( zone[en.getZoneY() + 1][en.getZoneX()].getType() == TarmakZoneCell.BLOCK ) {
                en.setMovementY(
                               -en.getType().getSpeed() );
            }
        }
        if( en.getDeplY() <= -20 ) {
            en.setDeplY( 0 );
            en.setZoneY( en.getZoneY() - 1 );
            if( zone[en.getZoneY() - 1][en.getZoneX()].getType() == TarmakZoneCell.BLOCK ) {
                en.setMovementY(
                               en.getType().getSpeed() );
            }
        }

        // we verify if the player is hit
        if( en.getZoneX() == playerPosX &&
            en.getZoneY() == playerPosY ) {
            // Only cells are compared; pixel offsets are ignored. The flag is set on every frame
            // the bouncer's cell equals the player's cell.
            matrixHit = true;
        }
    }

    /**
     * Manages the Sentinels enemies.
     * They cast a straight ray in the direction they are facing.
     */
    void manageMatrixGuard( TarmakZoneCell[][] zone, int zoneWidth, int zoneHeight, Ennemi en, int playerPosX, int playerPosY, ArrayList ennemisOnScreen, int startX, int startY, int playerDepl, int playerVerticalDepl, int x, int y ) {

        // makes the guard rotate to its next direction when its counter ends
        if( en.getSentinelCounter().next() ) {
            // Each time the sentinel counter fires, the guard turns clockwise: up, right, down,
            // left (2, 3, 1, 4). Its beam animation then restarts from 0. A direction outside 1-4
            // matches no branch and is left as it is.
            if( en.direction == 2 ) {
                en.direction = 3;
            }
            else if( en.direction == 3 ) {
                en.direction = 1;
            }
            else if( en.direction == 1 ) {
                en.direction = 4;
            }
            else if( en.direction == 4 ) {
                en.direction = 2;
            }
            en.setSentinelRayMove( 0 );
        }

        // verifies if the player is in the line of sight of the guard
        if( Math.abs( playerPosY - en.getZoneY() ) <= MATRIX_SENTINEL_Y && Math.abs( playerPosX - en.getZoneX() ) <= MATRIX_SENTINEL_X && en.getHitCounter().getCounter() == 0 ) {

            // absolute X and Y for the sprite of the enemy
            int posX = ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 10;
            // posX/posY are the screen centre of the guard's cell (+10 is half a cell). A beam
            // runs from there to the player's centre at (x + 10, y + 10). The box test above also
            // requires the hit counter to be 0, so one detection starts a cooldown before the
            // guard can see the player again.
            int posY = ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl + 10;

            // checks for every direction
            if( en.direction == 2 && en.getZoneX() >= playerPosX - Math.abs( playerPosY - en.getZoneY() ) / 2 && en.getZoneX() <= playerPosX + Math.abs( playerPosY - en.getZoneY() ) / 2 && playerPosY < en.getZoneY() ) {

                // if player is here, we add a Lightning object which will be handled by the special effect manager
                lightnings.add(
                              new Lightning( posX, posY, x + 10, y + 10 ) );
                // The sight cone widens by one column for every two rows of distance, using
                // integer division. Example: a guard at (10,10) facing up sees the player at
                // (11,7), because 3 / 2 = 1 and 10 lies in 10..12. It does not see the player at
                // (12,8), because 2 / 2 = 1 and 10 is below 11.
                en.getHitCounter().next();
                matrixSeen = true;
            }
            // The same cone facing down; the player has to be below the guard. Each branch
            // requires a different direction value, so at most one of the four can fire per frame.
            if( en.direction == 1 && en.getZoneX() >= playerPosX - Math.abs( playerPosY - en.getZoneY() ) / 2 && en.getZoneX() <= playerPosX + Math.abs( playerPosY - en.getZoneY() ) / 2 && playerPosY > en.getZoneY() ) {
                en.getHitCounter().next();
                lightnings.add(
                              new Lightning( posX, posY, x + 10, y + 10 ) );
                matrixSeen = true;
            }
            // For left (4) and right (3) the cone is measured in rows, widening by one row for
            // every two columns of distance. The player has to be on the side the guard is facing.
            if( en.direction == 4 && en.getZoneY() >= playerPosY - Math.abs( playerPosX - en.getZoneX() ) / 2 && en.getZoneY() <= playerPosY + Math.abs( playerPosX - en.getZoneX() ) / 2 && playerPosX < en.getZoneX() ) {
                en.getHitCounter().next();
                lightnings.add(
                              new Lightning( posX, posY, x + 10, y + 10 ) );
                matrixSeen = true;
            }
            if( en.direction == 3 && en.getZoneY() >= playerPosY - Math.abs( playerPosX - en.getZoneX() ) / 2 && en.getZoneY() <= playerPosY + Math.abs( playerPosX - en.getZoneX() ) / 2 && playerPosX > en.getZoneX() ) {
                en.getHitCounter().next();
                lightnings.add(
                              new Lightning( posX, posY, x + 10, y + 10 ) );
                matrixSeen = true;
            }
        }
    }

    /**
     * Manages Matrix Blocks.
     * They follow the player on straight lines.
     */
    void manageMatrixBlock( TarmakZoneCell[][] zone, int zoneWidth, int zoneHeight, Ennemi en, int playerPosX, int playerPosY, ArrayList ennemisOnScreen, int startX, int startY, int playerDepl, int playerVerticalDepl, int x, int y ) {

        // if start X is not defined, that means we must initialize our block.
        if( en.getStartX() == 0 && en.getStartY() == 0 ) {
            // Both start values at zero is the uninitialised marker, so the spawn cell is recorded
            // on the first frame. A block whose spawn cell is (0,0) keeps passing the test and
            // records the same values again each frame.
            en.setStartX(
                        en.getZoneX() );
            en.setStartY(
                        en.getZoneY() );
        }

        // for each direction
        // we determine where the player is, and if the next cell can be entered

        if( en.getZoneX() == playerPosX && ( en.getZoneY() > playerPosY ) && en.getMovementX() == 0 &&
            ( zone[en.getZoneY() - 1][en.getZoneX()].getType() == TarmakZoneCell.GROUND ||
              zone[en.getZoneY() - 1][en.getZoneX()].isWalkableBlock() ||
              !zone[en.getZoneY() - 1][en.getZoneX()].isBlockShow()
             ) ) {
            // movementX and movementY hold the block's pixel offset from where its charge began.
            // An upward charge needs the player in the same column and above, no horizontal
            // offset, and the cell ahead passable: GROUND, a walkable block or a hidden block.
            // Each frame adds -2 to both deplY and movementY.
            en.setDeplY(
                       en.getDeplY() - 2 );
            en.setMovementY(
                           en.getMovementY() - 2 );
            en.setDirection( 2 );
        }
        // Once the player leaves the column, this branch undoes the vertical charge 2 pixels per
        // frame until movementY is back to 0. Example: after charging 30 pixels up (movementY
        // -30), the block needs 15 frames to return. It keeps facing direction 2 while it returns.
        if( en.getZoneX() != playerPosX && en.getMovementY() < 0 ) {
            en.setDeplY(
                       en.getDeplY() + 2 );
            en.setMovementY(
                           en.getMovementY() + 2 );
            en.setDirection( 2 );
        }

        // The downward charge mirrors the upward one, checking the cell below and adding +2 to
        // both the offset and movementY.
        if( en.getZoneX() == playerPosX && ( en.getZoneY() < playerPosY ) && en.getMovementX() == 0 &&
            ( zone[en.getZoneY() + 1][en.getZoneX()].getType() == TarmakZoneCell.GROUND ||
              zone[en.getZoneY() + 1][en.getZoneX()].isWalkableBlock() ||
              !zone[en.getZoneY() + 1][en.getZoneX()].isBlockShow()
             ) ) {
            en.setDeplY(
                       en.getDeplY() + 2 );
            en.setMovementY(
                           en.getMovementY() + 2 );
            en.setDirection( 1 );
        }
        // The return from a downward charge runs while movementY is positive and the player is not
        // in the column.
        if( en.getZoneX() != playerPosX && en.getMovementY() > 0 ) {
            en.setDeplY(
                       en.getDeplY() - 2 );
            en.setMovementY(
                           en.getMovementY() - 2 );
            en.setDirection( 1 );
        }

        // Horizontal charges require movementY to be 0, and vertical charges require movementX to
        // be 0. A block therefore has to be fully back on its line before it can move along the
        // other axis, and it only ever travels along one axis at a time.
        if( en.getZoneY() == playerPosY && ( en.getZoneX() < playerPosX ) && en.getMovementY() == 0 &&
            ( zone[en.getZoneY()][en.getZoneX() + 1].getType() == TarmakZoneCell.GROUND ||
              zone[en.getZoneY()][en.getZoneX() + 1].isWalkableBlock() ||
              !zone[en.getZoneY()][en.getZoneX() + 1].isBlockShow()
             ) ) {
            en.setDeplX(
                       en.getDeplX() + 2 );
            en.setMovementX(
                           en.getMovementX() + 2 );
            en.setDirection( 3 );
        }
        // Returns from a rightward charge once the player leaves the row, stepping back 2 pixels
        // per frame until movementX is 0.
        if( en.getZoneY() != playerPosY && en.getMovementX() > 0 ) {
            en.setDeplX(
                       en.getDeplX() - 2 );
            en.setMovementX(
                           en.getMovementX() - 2 );
            en.setDirection( 3 );
        }

        if( en.getZoneY() == playerPosY && ( en.getZoneX() > playerPosX ) && en.getMovementY() == 0 &&
            ( zone[en.getZoneY()][en.getZoneX() - 1].getType() == TarmakZoneCell.GROUND ||
              zone[en.getZoneY()][en.getZoneX() - 1].isWalkableBlock() ||
              !zone[en.getZoneY()][en.getZoneX() - 1].isBlockShow()
             ) ) {
            en.setDeplX(
                       en.getDeplX() - 2 );
            en.setMovementX(
                           en.getMovementX() - 2 );
            en.setDirection( 4 );
        }
        // Returns from a leftward charge the same way.
        if( en.getZoneY() != playerPosY && en.getMovementX() < 0 ) {
            en.setDeplX(
                       en.getDeplX() + 2 );
            en.setMovementX(
                           en.getMovementX() + 2 );
            en.setDirection( 4 );
        }

        // checks if we must change zone
        if( en.getDeplX() == -20 ) {
            // Steps of 2 starting from 0 always land exactly on ±20, so an equality test is enough
            // to catch each cell change.
            en.setDeplX( 0 );
            en.setZoneX( en.getZoneX() - 1 );
        }
        if( en.getDeplX() == 20 ) {
            en.setDeplX( 0 );
            en.setZoneX( en.getZoneX() + 1 );
        }
        if( en.getDeplY() == -20 ) {
            en.setDeplY( 0 );
            en.setZoneY( en.getZoneY() - 1 );
        }
        if( en.getDeplY() == 20 ) {
            en.setDeplY( 0 );
            en.setZoneY( en.getZoneY() + 1 );
        }

    }

    /**
     * Manages vehicules.
     * Just make them follow the roads.
     */
    void manageVehicules( TarmakZoneCell[][] zone, int zoneWidth, int zoneHeight, Ennemi en, int playerPosX, int playerPosY, ArrayList ennemisOnScreen, int startX, int startY, int playerDepl, int playerVerticalDepl, int x, int y ) {

        // if on a rolling carpet which has been put up on the map, the direction we are going is defined
        if( zone[en.getZoneY()][en.getZoneX()].getEnnemiRollingCarpetDirection() == 2 ) {
            // The cell's rolling-carpet value overrides the direction: 1-4 set it and 5 ends the
            // road. Any other value leaves the direction unchanged, so a vehicle drives straight
            // between marked cells.
            en.setDirection(
                           2 );
        }
        if( zone[en.getZoneY()][en.getZoneX()].getEnnemiRollingCarpetDirection() == 1 ) {
            en.setDirection(
                           1 );
        }
        if( zone[en.getZoneY()][en.getZoneX()].getEnnemiRollingCarpetDirection() == 4 ) {
            en.setDirection(
                           4 );
        }
        if( zone[en.getZoneY()][en.getZoneX()].getEnnemiRollingCarpetDirection() == 3 ) {
            en.setDirection(
                           3 );
        }

        // if the vehicule arrives too far, it dies.
        if( zone[en.getZoneY()][en.getZoneX()].getEnnemiRollingCarpetDirection() == 5 ) {
            // The vehicle is marked dead and removed from the list in the middle of the
            // manageEnnemis loop; that loop steps its index back when it sees the removal. The
            // movement below still runs on the removed object for this frame.
            en.setAlive( false );
            ennemis.remove(
                          en );
        }

        // movement
        if( en.getDirection() == 2 ) {
            // Vehicles move 2 pixels per frame with no test for obstacles, other enemies or the
            // player.
            en.setDeplY(
                       en.getDeplY() - 2 );
        }
        if( en.getDirection() == 1 ) {
            en.setDeplY(
                       en.getDeplY() + 2 );
        }
        if( en.getDirection() == 4 ) {
            en.setDeplX(
                       en.getDeplX() - 2 );
        }
        if( en.getDirection() == 3 ) {
            en.setDeplX(
                       en.getDeplX() + 2 );
        }

        // zone change
        if( en.getDeplX() == -20 ) {
            en.setDeplX( 0 );
            en.setZoneX( en.getZoneX() - 1 );
        }
        if( en.getDeplX() == 20 ) {
            en.setDeplX( 0 );
            en.setZoneX( en.getZoneX() + 1 );
        }
        if( en.getDeplY() == -20 ) {
            en.setDeplY( 0 );
            en.setZoneY( en.getZoneY() - 1 );
        }
        if( en.getDeplY() == 20 ) {
            en.setDeplY( 0 );
            en.setZoneY( en.getZoneY() + 1 );
        }

    }

    /**
     * Checks if the enemy must be aggroed on the player.
     * Because of agro AI, enemies from the same faction aggro themselves.
     */
    void manageAgro( TarmakZoneCell[][] zone, Ennemi en, int playerPosX, int playerPosY ) {

        // passive enemies cannot be aggroed.
        if( en.getType().getType() == MobType.MATRIX_BOUNCER || en.getType().getType() == MobType.MATRIX_GUARD ) {
            // Bouncers and sentinels return before any distance is computed, so they never enter
            // combat here and never spread it.
            return;
        }

        // Per-axis cell distances to the player. They are stored in fields, and the shooting
        // routines overwrite them later in the same frame.
        distX = Math.abs( en.getZoneX() - playerPosX );
        distY = Math.abs( en.getZoneY() - playerPosY );

        // if the enemy was not in combat already
        if( !en.isInCombat() ) {

            // population doesn't get aggroed
            if( en.getType().getFaction() == FACTION_POPULATION ) {
                // Population enemies are never pulled into combat by being close to the player.
                return;
            }

            // Entering combat uses the Manhattan distance against the type's aggro range. Example:
            // 3 columns and 2 rows away with range 5 gives 5 <= 5, so the enemy enters combat.
            if( distX + distY <= en.getType().getAgroRange() ) {
                rng = WeaponManager.getHandle().getWeapon(
                                                         en.getWeaponId() ).getRange();
                en.setInCombat( true );
                gotAgro = true;

                // When the weapon range is positive, the enemy is marked out of range if either
                // axis is at least that range. Example: range 4, distX 4 and distY 1 gives out of
                // range. With a range of 0 or less the enemy is never marked out of range here.
                if( rng > 0 && ( distX >= rng || distY >= rng ) ) {
                    en.setOutOfRange( true );
                }
                else {
                    en.setOutOfRange( false );
                }
            }
        }
        else { // yes it was, we must check if the player is not too far to hit the enemy
            // outOfRange is cleared first and only set again by the tests below, so it always
            // reflects the current frame.
            rng = WeaponManager.getHandle().getWeapon( en.getWeaponId() ).getRange();
            en.setOutOfRange( false );
            if( rng > 0 ) {
                // Here the test is strictly greater than the range, one cell looser than when
                // combat starts. Example: range 4 and distX 4 stays in range. A turret beyond
                // range leaves combat; any other class stays in combat but is marked out of range.
                if( distX > rng || distY > rng ) {
                    if( en.getType().getType() == MobType.TURRET_MOB ) {
                        en.setInCombat( false );
                    }
                    else {
                        en.setInCombat( true );
                    }
                    en.setOutOfRange( true );
                }
                // At a Manhattan distance of 50 cells or more, every class leaves combat and loses
                // the out-of-range mark. This only applies when the weapon range is positive; with
                // rng <= 0, combat never ends from distance in this method.
                if( distX + distY >= 50 ) {
                    en.setInCombat( false );
                    en.setOutOfRange( false );
                }
            }

            // agro AI. Ennemies of the same faction aggro eachother if they are close enough.
            // However, static types never spread agro.
            if( en.getType().getType() != MobType.TURRET_MOB && en.isInCombat() ) {
                // loop thru every enemies
                for( int i = 0; i < ennemis.size(); i++ ) {
                    // Spreading only runs while this enemy is in combat and is not a turret. It is
                    // never its own candidate, because it is already in combat.
                    e = (Ennemi)ennemis.get( i );
                    if( !e.isInCombat() ) { // if it is not in combat
                        if( e.getType().getFaction() != FACTION_NO_FACTION ) {
                            if( e.getType().getFaction() == en.getType().getFaction() ) {
                                int distX2 = Math.abs( en.getZoneX() - e.getZoneX() );
                                int distY2 = Math.abs( en.getZoneY() - e.getZoneY() );
                                // A candidate joins when it is out of combat, shares this enemy's
                                // non-zero faction, and lies within its own aggro range of this
                                // enemy on each axis. The last test reads distX + distY, which are
                                // this enemy's distances to the player, so spreading stops once
                                // this enemy is 20 or more cells from the player.
                                if( distX2 <= e.getType().getAgroRange() && distY2 <= e.getType().getAgroRange() ) {
                                    if( distX + distY < 20 ) {
                                        e.setInCombat( true );
                                        gotAgro = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Zombies move like critters, but only once in combat.
     */
    void manageEnnemiZombie( TarmakZoneCell[][] zone, int zoneWidth, int zoneHeight, Ennemi en, int playerPosX, int playerPosY, ArrayList ennemisOnScreen, ArrayList collisionElements, int startX, int startY, int playerDepl, int playerVerticalDepl, int x, int y ) {

        // Out of combat a zombie stands still. manageAgro, which runs just before this in the same
        // frame, decides when it wakes up.
        if( en.isInCombat() ) {
            manageEnnemiCritter( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, ennemisOnScreen, collisionElements, startX, startY, playerDepl, playerVerticalDepl, x, y );
        }
    }

    /**
     * Static shooting enemy.
     * Exactly the same than previous, but we check for some things before knowing if we call those functions.
     */
    void manageEnnemiStaticShoot( TarmakZoneCell[][] zone, int zoneWidth, int zoneHeight, Ennemi en, int playerPosX, int playerPosY, int startX, int startY, int x, int y, int playerDepl, int playerVerticalDepl, ArrayList shoots, ArrayList throwed, ArrayList ennemisOnScreen, ArrayList collisionElements ) {

        // enemy must be in combat
        if( en.isInCombat() ) {
            // Out of combat these classes do nothing at all. In combat they share the shooting
            // logic of mobile shooters, where turret checks keep them from moving.
            manageEnnemiShoot( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, startX, startY, x, y, playerDepl, playerVerticalDepl, shoots, throwed, ennemisOnScreen, collisionElements );
        }

    }

    /**
     * Function used by static agents. They cannot move. Only matters to the code being easy to read.
     */
    void manageEnnemiStatic( Ennemi en ) {
    }

    /**
     * Fields filled by shotOnce for the projectile being built: the per-axis delays, the direction
     * code given to the projectile, and the distance ratio used to derive the delays.
     */
    int timeX = 0, timeY = 0;
    int shotDirection = 0;
    double tempX, tempY;

    /**
     * Shooting enemy function.
     * Just calls the proper shooting function based on enemy AI type
     */
    void manageEnnemiShoot( TarmakZoneCell[][] zone, int zoneWidth, int zoneHeight, Ennemi en, int playerPosX, int playerPosY, int startX, int startY, int x, int y, int playerDepl, int playerVerticalDepl, ArrayList shoots, ArrayList throwed, ArrayList ennemisOnScreen, ArrayList collisionElements ) {

        TarmakLogger.getHandle().log("manageEnnemiShoot");
        // IA_MARINE and any unknown AI type use the standard routine; only IA_SNIPER differs.
        switch( en.getType().getIAType() ) {
            case MobType.IA_STANDARD:
            case MobType.IA_MARINE:
                manageEnnemiShootStandard( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, startX, startY, x, y, playerDepl, playerVerticalDepl, shoots, throwed, ennemisOnScreen, collisionElements );
                break;
            case MobType.IA_SNIPER:
                manageEnnemiShootSniper( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, startX, startY, x, y, playerDepl, playerVerticalDepl, shoots, throwed, ennemisOnScreen, collisionElements );
                break;
            default:
                manageEnnemiShootStandard( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, startX, startY, x, y, playerDepl, playerVerticalDepl, shoots, throwed, ennemisOnScreen, collisionElements );
                break;
        }
    }

    /**
     * Shooting AI function.
     * Evolved version of the critter.
     */
    void manageEnnemiShootStandard( TarmakZoneCell[][] zone, int zoneWidth, int zoneHeight, Ennemi en, int playerPosX, int playerPosY, int startX, int startY, int x, int y, int playerDepl, int playerVerticalDepl, ArrayList shoots, ArrayList throwed, ArrayList ennemisOnScreen, ArrayList collisionElements ) {

        // the enemy position must no be move to care
        if( ( en.isInCombat() && ( !en.isInCombat() || !en.isOutOfRange() ) ) && en.getDeplX() == 0 && en.getDeplY() == 0 && en.getReculDirection() == 0 ) {

            // checks if the enemy is in range
            distX = Math.abs( en.getZoneX() - playerPosX );
            // The gate above reduces to: in combat, not out of range, exactly on a cell (both
            // offsets 0) and not recoiling. An in-combat enemy that is mid-step or recoiling fails
            // it and goes to the outer else, where the critter or flee walk lets it finish the
            // step.
            distY = Math.abs( en.getZoneY() - playerPosY );

            // under range...
            if( distX <= WeaponManager.getHandle().getWeapon( en.getWeaponId() ).getRange() && distY <= WeaponManager.getHandle().getWeapon( en.getWeaponId() ).getRange() ) {
                // able to shoot
                if( en.getHitCounter().getCounter() == 0 ) {

                    // calculates if the enemy is under its limit for shooting one without moving
                    if( en.getShotLimitBeforeMoveCounter().next() && en.getType().getType() != MobType.TURRET_MOB ) {

                        // then enemy must move if it is not a static shoot
                        if( en.getType().getType() != MobType.TURRET_MOB ) {
                            // Range here is checked per axis, giving a square rather than a
                            // Manhattan diamond. On frames where shotLimitBeforeMoveCounter.next()
                            // reports true, a non-turret takes a critter step instead of firing.
                            // Turrets never take this branch, but the counter is still advanced
                            // for them because next() is evaluated first.
                            manageEnnemiCritter( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, ennemisOnScreen, collisionElements, startX, startY, playerDepl, playerVerticalDepl, x, y );
                        }
                    }
                    else {
                        /* if the enemy could not shoot, then it must move */
                        if( !shotOnce( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, startX, startY, x, y, playerDepl, playerVerticalDepl, shoots, throwed, ennemisOnScreen, collisionElements ) ) {
                            // shotOnce returns false only for a non-turret whose line of sight to
                            // the player is blocked. It has already set a new direction from A*,
                            // so the enemy walks toward the player instead of shooting.
                            manageEnnemiCritter( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, ennemisOnScreen, collisionElements, startX, startY, playerDepl, playerVerticalDepl, x, y );
                        }
                    }
                }
                // wait for counter to end
                else {
                    // if the enemy is below 20% of its life, then it runs away
                    if( en.getLife() < ( en.getType().getLife() / 5 ) ) {
                        // Fleeing needs life below a fifth of the type's maximum, computed with
                        // integer division. Example: a maximum of 52 gives 10, so life 9 flees and
                        // life 10 does not. While the hit counter runs, an enemy above that
                        // threshold stays where it is.
                        manageEnnemiFlee( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, ennemisOnScreen, collisionElements, startX, startY, playerDepl, playerVerticalDepl, x, y );
                    }
                }

                // if the enemy is a teleporter, it tries to teleport itself
                if( en.getType().isTeleport() && en.getTeleportCounter().next() ) {
                    // Teleport and vanish are tried on every in-range frame at rest, whether or
                    // not a shot was fired.
                    this.teleportEnnemi( en, zone, playerPosX, playerPosY, startX, startY, playerDepl, playerVerticalDepl );
                }
                // if the enemy could vanish, it waits for its vanish counter.
                if( en.getType().isVanish() && en.getVanishCounter().getCounter() != 0 ) {
                    // The vanish counter only advances while it is nonzero. A vanish requested
                    // through setWantToVanish waits until the counter reads 0.
                    en.getVanishCounter().next();
                }
                // after wanting to vanish, it vanish.
                if( en.isWantToVanish() && en.getVanishCounter().getCounter() == 0 ) {
                    this.vanishEnnemi( en, zone, playerPosX, playerPosY, startX, startY, playerDepl, playerVerticalDepl );
                    en.setWantToVanish( false);
                }

            }
            // if the enemy is not a static, then it is not in range.
            // The agro script will handle if it goes out of combat or not
            else {
                // An out-of-range turret does nothing. Other classes either chase with the critter
                // walk or flee when their life is low.
                if( en.getType().getType() != MobType.TURRET_MOB ) {
                    // checks if it runs away or not
                    if( en.getLife() < ( en.getType().getLife() / 5 ) ) {
                        manageEnnemiFlee( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, ennemisOnScreen, collisionElements, startX, startY, playerDepl, playerVerticalDepl, x, y );
                    }
                    else {
                        manageEnnemiCritter( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, ennemisOnScreen, collisionElements, startX, startY, playerDepl, playerVerticalDepl, x, y );
                    }
                }
            }
        } // end if combat
        else {
            /* if not in combat, a shooting enemy should be an enemy which moves */
            if( en.getType().getType() != MobType.TURRET_MOB ) {
                /* runs away or not ? */
                if( en.getLife() < ( en.getType().getLife() / 5 ) ) {
                    // This branch handles enemies out of combat and in-combat enemies that are
                    // mid-step or recoiling. Non-turrets walk or flee; turrets stay still.
                    manageEnnemiFlee( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, ennemisOnScreen, collisionElements, startX, startY, playerDepl, playerVerticalDepl, x, y );
                }
                else {
                    manageEnnemiCritter( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, ennemisOnScreen, collisionElements, startX, startY, playerDepl, playerVerticalDepl, x, y );
                }
            }
        }
    }

    /**
     * Snipers are enemies which shoot from far-away.
     */
    void manageEnnemiShootSniper( TarmakZoneCell[][] zone, int zoneWidth, int zoneHeight, Ennemi en, int playerPosX, int playerPosY, int startX, int startY, int x, int y, int playerDepl, int playerVerticalDepl, ArrayList shoots, ArrayList throwed, ArrayList ennemisOnScreen, ArrayList collisionElements ) {

        // the enemy position must no be move to care
        if( ( en.isInCombat() && ( !en.isInCombat() || !en.isOutOfRange() ) ) && en.getDeplX() == 0 && en.getDeplY() == 0 && en.getReculDirection() == 0 ) {

            // checks if the enemy is in range
            distX = Math.abs( en.getZoneX() - playerPosX );
            // Same gate as the standard routine: in combat, in range, on a cell and not recoiling.
            distY = Math.abs( en.getZoneY() - playerPosY );

            // under range...
            if( distX <= WeaponManager.getHandle().getWeapon( en.getWeaponId() ).getRange() && distY <= WeaponManager.getHandle().getWeapon( en.getWeaponId() ).getRange() ) {
                // able to shoot
                if( en.getHitCounter().getCounter() == 0 ) {
                    // The shotOnce result is ignored, so a sniper whose line is blocked keeps its
                    // place and only turns to the A* direction. Snipers never use the shot-limit
                    // counter and never flee.
                    this.shotOnce( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, startX, startY, x, y, playerDepl, playerVerticalDepl, shoots, throwed, ennemisOnScreen, collisionElements );
                }
            }
            // not in range: it moves.
            // The agro script will handle if it goes out of combat or not
            else {
                // Out of range, a sniper walks with the critter logic, which chases the player
                // through A* while it is in combat.
                this.manageEnnemiCritter( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, ennemisOnScreen, collisionElements, startX, startY, playerDepl, playerVerticalDepl, x, y );
            }
        } // end if combat
        else {
            /* if not in combat, a shooting enemy should be an enemy which moves */
            this.manageEnnemiCritter( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, ennemisOnScreen, collisionElements, startX, startY, playerDepl, playerVerticalDepl, x, y );
        }
    }

    /**
     * calculates if the player is in range, and creates a projectile accordingly. Returns whether an enemy could shoot or not.
     */
    private boolean shotOnce( TarmakZoneCell[][] zone, int zoneWidth, int zoneHeight, Ennemi en, int playerPosX, int playerPosY, int startX, int startY, int x, int y, int playerDepl, int playerVerticalDepl, ArrayList shoots, ArrayList throwed, ArrayList ennemisOnScreen, ArrayList collisionElements ) {
        // ret only becomes false on the blocked line-of-sight path for non-turrets. Eight-way
        // volleys, grenades and successful shots all report true.
        boolean ret = true; // the call is expected to return true by default, in order to manage the return value.
        // if the weapon shoots in eight directions
        if( WeaponManager.getHandle().getWeapon( en.getWeaponId() ).isEightDirections() ) {
            // creates 8 projectiles on 8 directions.
            shoot = new MovingObjets( ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 5 + 10 * ( en.getType().getSizeX() - 1 ), ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl + 5 + 10 * ( en.getType().getSizeY() - 1 ), 10, 10, 0, -2 );
            // The spawn point centres the 10×10 projectile on the sprite: the cell's screen corner
            // plus 5 + 10 × (size - 1). Example: an enemy 2 cells wide gives 15, and 15 + 5 = 20
            // is the middle of its 40-pixel sprite. This first projectile moves (0, -2), straight
            // up.
            shoot.setPlayerObject( false );

            shoot.setLaunchedBy(
                               en );

            shoot.setXdelay( 0 );
            shoot.setYdelay( 0 );
            shoot.computeShootDirection();
            shoots.add(
                      shoot );

            // The other seven projectiles start at the same pixel and go clockwise in 45° steps:
            // (2,-2), (2,0), (2,2), (0,2), (-2,2), (-2,0), (-2,-2). No line-of-sight check is made
            // for this pattern.
            shoot2 = new MovingObjets( shoot.getX(),
                                       shoot.getY(),
                                       10, 10, 2, -2 );
            shoot2.setPlayerObject( false );
            shoot2.setLaunchedBy(
                                en );
            shoot2.setXdelay( 0 );
            shoot2.setYdelay( 0 );
            shoot2.computeShootDirection();
            shoots.add(
                      shoot2 );

            shoot3 = new MovingObjets( shoot.getX(),
                                       shoot.getY(),
                                       10, 10, 2, 0 );
            shoot3.setPlayerObject( false );
            shoot3.setLaunchedBy(
                                en );
            shoot3.setXdelay( 0 );
            shoot3.setYdelay( 0 );
            shoot3.computeShootDirection();
            shoots.add(
                      shoot3 );

            shoot4 = new MovingObjets( shoot.getX(),
                                       shoot.getY(),
                                       10, 10, 2, 2 );
            shoot4.setPlayerObject( false );
            shoot4.setLaunchedBy(
                                en );
            shoot4.setXdelay( 0 );
            shoot4.setYdelay( 0 );
            shoot4.computeShootDirection();
            shoots.add(
                      shoot4 );

            shoot5 = new MovingObjets( shoot.getX(),
                                       shoot.getY(),
                                       10, 10, 0, 2 );
            shoot5.setPlayerObject( false );
            shoot5.setLaunchedBy(
                                en );
            shoot5.setXdelay( 0 );
            shoot5.setYdelay( 0 );
            shoot5.computeShootDirection();
            shoots.add(
                      shoot5 );

            shoot6 = new MovingObjets( shoot.getX(),
                                       shoot.getY(),
                                       10, 10, -2, 2 );
            shoot6.setPlayerObject( false );
            shoot6.setLaunchedBy(
                                en );
            shoot6.setXdelay( 0 );
            shoot6.setYdelay( 0 );
            shoot6.computeShootDirection();
            shoots.add(
                      shoot6 );

            shoot7 = new MovingObjets( shoot.getX(),
                                       shoot.getY(),
                                       10, 10, -2, 0 );
            shoot7.setPlayerObject( false );
            shoot7.setLaunchedBy(
                                en );
            shoot7.setXdelay( 0 );
            shoot7.setYdelay( 0 );
            shoot7.computeShootDirection();
            shoots.add(
                      shoot7 );

            shoot8 = new MovingObjets( shoot.getX(),
                                       shoot.getY(),
                                       10, 10, -2, -2 );
            shoot8.setPlayerObject( false );
            shoot8.setLaunchedBy(
                                en );
            shoot8.setXdelay( 0 );
            shoot8.setYdelay( 0 );
            shoot8.computeShootDirection();
            shoots.add(
                      shoot8 );

            // A whole volley advances the hit counter once, the same as a single shot.
            en.getHitCounter().next();

            // A negative sound id means the weapon plays no sound.
            if( WeaponManager.getHandle().getWeapon( en.getWeaponId() ).getSoundId() >= 0 ) {
                SoundManager.getHandle().playSound(
                                                  WeaponManager.getHandle().getWeapon(
                        en.getWeaponId() ).getSoundId(),
                                                  SoundManager.CHANNEL_SHOOT );
            }
        }
        // means it is a regular projectile
        else {

            // absolute X and Y positions of the enemy
            enPosX = ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 10;
            // enPosX/enPosY are the screen centre of the enemy's first cell, +10 being half a
            // cell.
            enPosY = ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl + 10;

            // distX and distY because enDepl is already absolute (startX for example doesn't matter)
            distXPixel = Math.abs( enPosX - ( x + 10 ) );
            // Pixel distances to the player's centre, (x + 10, y + 10). Both positions are already
            // in screen space, so startX and the scroll cancel out.
            distYPixel = Math.abs( enPosY - ( y + 10 ) );

            // Delays and the direction code are reset for every shot, because the fields keep
            // values from earlier enemies.
            timeX = 0;
            timeY = 0;
            shotDirection = 0;

            // When the horizontal distance dominates, deplX becomes 2 and deplY 1, or 0 if the
            // target is under 5 pixels off the axis. The ratio decides the Y delay. Example:
            // distXPixel 60 and distYPixel 20 give 3.0, which rounds to 3, so timeY = round(1.5) -
            // 1 = 1 and deplX is capped at 2.
            if( distXPixel > distYPixel ) {
                if( distYPixel < 5 ) {
                    deplX = 2;
                    deplY = 0;
                }
                else {
                    tempX = (double)distXPixel / (double)distYPixel;
                    deplX = (int)Math.round(
                                           tempX );
                    if( deplX > 2 ) {
                        timeY = (int)Math.round( ( tempX / 2 ) ) - 1;
                        deplX = 2;
                    }
                    else {
                        deplX = 2;
                    }
                    deplY = 1;
                }
                // The enemy turns toward the player along the dominant axis: 4 when its centre is
                // right of the player's x, 3 otherwise.
                if( enPosX > x ) {
                    en.setDirection(
                                   4 );
                }
                else {
                    en.setDirection(
                                   3 );
                }
                shotDirection = 3;
            }
            else if( distYPixel > distXPixel ) {
                // The vertical case mirrors the horizontal one, with timeX as the delay. deplX is
                // 1 unless the target is under 5 pixels off the axis, and deplY ends at 2 in both
                // sub-cases. Example: distYPixel 80 and distXPixel 20 give 4.0, so timeX =
                // round(2.0) - 1 = 1.
                if( distXPixel < 5 ) {
                    deplY = 2;
                    deplX = 0;
                }
                else {
                    deplX = 1;
                    tempY = (double)distYPixel / (double)distXPixel;
                    deplY = (int)Math.round(
                                           tempY );
                    if( deplY > 2 ) {
                        timeX = (int)Math.round( ( tempY / 2 ) ) - 1;
                        deplY = 2;
                    }
                    deplY = 2;
                }
                if( enPosY > y ) {
                    en.setDirection(
                                   2 );
                }
                else {
                    en.setDirection(
                                   1 );
                }
                shotDirection = 3;
            }
            else {
                // Equal distances give a straight diagonal (2, 2) with no delay.
                deplX = 2;
                deplY = 2;
                shotDirection = 3;
            }
            // The speeds so far are magnitudes; here each is negated when the player lies on the
            // negative side. shotDirection ends as 2 when the enemy is below the player, else 4
            // when it is right of the player, else 3. The vertical test runs last, so it wins when
            // both apply.
            if( enPosX > x ) {
                deplX = -deplX;
                shotDirection = 4;
            }
            if( enPosY > y ) {
                deplY = -deplY;
                shotDirection = 2;
            }

            // creates the projectile
            shoot = new MovingObjets( ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 5 + 10 * ( en.getType().getSizeX() - 1 ), ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl + 5 + 10 * ( en.getType().getSizeY() - 1 ), 10, 10, deplX, deplY );
            // Same spawn point as the eight-way volley. The player's screen position and cell are
            // stored as the destination, and every projectile built here gets grenade type 1.
            shoot.setPlayerObject( false );
            shoot.setLaunchedBy(
                               en );
            shoot.setXdelay(
                           timeX );
            shoot.setYdelay(
                           timeY );
            shoot.setDestX(
                          x );
            shoot.setDestY(
                          y );
            shoot.setDestZoneX(
                              playerPosX );
            shoot.setDestZoneY(
                              playerPosY );
            shoot.setDirection(
                              shotDirection );
            shoot.setGrenadeType(
                                1 );

            // if it is not a grenade type
            if( WeaponManager.getHandle().getWeapon( en.getWeaponId() ).getType() != Weapon.TYPE_GRENADE ) {
                // For non-grenade weapons the shot is simulated first. If it would hit an obstacle
                // before the player, nothing is fired, the enemy takes the A* direction (turrets
                // included), and only non-turrets report failure.
                if( checkLineOfSight( zone, shoot, x, y, collisionElements ) == false ) {
                    // change direction
                    en.direction = getNextDirectionOnAgro( zone, en, zoneWidth, zoneHeight, en.getZoneX(), en.getZoneY(), playerPosX, playerPosY );
                    if( en.getType().getType() != MobType.TURRET_MOB ) {
                        ret = false;
                    }
                }
                else {
                    if( en.getType().getShootType() == 9 ) {
                        // Shoot type 9 uses a random shoot direction from 0 to 4 instead of
                        // computing one.
                        shoot.setEnnemiShootDirection( (int)( Math.random() * 5 ) );
                    }
                    else {
                        shoot.computeShootDirection();
                    }
                    // The projectile is only added once the simulated path reaches the player.
                    shoots.add(
                              shoot );
                    if( en.isDoesSalve() ) {
                        // Salvo weapons call next() on the hit counter only when the salvo counter
                        // reports true. The other shots of the salvo set the hit counter 10 below
                        // its maximum instead. Weapons without a salvo call next() after every
                        // shot.
                        if( en.getSalveNumCounter().next() ) {
                            en.getHitCounter().next();
                        }
                        else {
                            en.getHitCounter().setCounter(
                                    en.getHitCounter().getMaxCounter()-
                                    10 );
                        }
                    }
                    else {
                        en.getHitCounter().next();
                    }

                    if( WeaponManager.getHandle().getWeapon( en.getWeaponId() ).getSoundId() >= 0 ) {
                        SoundManager.getHandle().playSound(
                                                          WeaponManager.getHandle().getWeapon(
                                en.getWeaponId() ).getSoundId(),
                                                          SoundManager.CHANNEL_SHOOT );
                    }
                }

            }
            else { // grenades
                // Grenades go to the throwed list without any line-of-sight simulation, and they
                // always count as a successful shot.
                throwed.add(
                           shoot );
                en.getHitCounter().next();
            }
        }

        return ret; // returns the value calculated earlier.
    }

    /**
     * Simulates the projectile movement. Calculates if the projectile collides something, and in this case, returns false.
     */
    MovingObjets test;
    /**
     * testX/testY are scratch cells for isCellEnnemiDestination.
     */
    int testX, testY;
    private boolean checkLineOfSight( TarmakZoneCell[][] zone, MovingObjets shot, int x, int y, ArrayList collisionElements ) {

        TarmakLogger.getHandle().log("checkLineOfSight");
        // A 5×5 copy of the shot, with the same moves and delays, is stepped forward. The real
        // projectile is not moved.
        test = new MovingObjets( shot.getX(),
                                 shot.getY(),
                                 5, 5, shot.getXMove(), shot.getYMove(), shot.getXdelay(), shot.getYdelay() );

        // The simulation ends when the copy leaves the 320×200 area; that outcome counts as no
        // line of sight.
        while( test.getX() > 0 && test.getX() < 320 && test.getY() > 0 && test.getY() < 200 ) {
            // calculates positions
            if( test.isXDelay() ) {
                // Each axis only moves on the iterations where isXDelay() or isYDelay() reports
                // true for the copy.
                test.setX(
                         test.getX() + test.getXMove() );
            }
            if( test.isYDelay() ) {
                test.setY(
                         test.getY() + test.getYMove() );
            }

            // checks for obstacles
            if( checkCollision( test.getX(), test.getY(), 5, 5, collisionElements, true ) != null ) {
                // isShoot is true, so elements flagged as shoot-over do not block sight.
                return false;
            }
            // checks if the player is there
            if( test.getX() + 10 >= x && test.getX() <= x + 20 && test.getY() + 10 >= y && test.getY() <= y + 20 ) {
                // The target box is wider than the player: the copy counts as arriving anywhere
                // from 10 pixels before x or y to 20 pixels after it.
                return true;
            }

        }
        return false;
    }

    /**
     * Checks if a cell is destination for any of conscious enemies
     */
    public boolean isCellEnnemiDestination( int cellX, int cellY, Ennemi exclude, int playerPosX, int playerPosY ) {
        // loops thru all enemies
        for( int i = 0; i < ennemis.size(); i++ ) {
            // Reassigns the shared en field on each pass.
            en = (Ennemi)ennemis.get( i );
            // enemy must be alive
            if( en != exclude && en.isAlive() && !en.isDying() ) {
                // Each other enemy that is alive and not dying is projected to the cell it is
                // stepping into: a nonzero offset moves the tested cell one step in that
                // direction. Example: an enemy at (4,6) with deplX -6 counts as occupying (3,6).
                testX = en.getZoneX();
                testY = en.getZoneY();
                // takes into account enemy movement
                if( en.getDeplX() < 0 ) {
                    testX--;
                }
                if( en.getDeplX() > 0 ) {
                    testX++;
                }
                if( en.getDeplY() < 0 ) {
                    testY--;
                }
                if( en.getDeplY() > 0 ) {
                    testY++;
                }
                // if player is a destination, then the enemy cannot move on this cell anyway
                if( testX == playerPosX && testY == playerPosY ) {
                    // That enemy is left out; the others are still tested.
                    continue;
                }
                // for big ennemies
                for( int ii = 0; ii < en.getType().getSizeX(); ii++ ) {
                    // Multi-cell enemies claim sizeX × sizeY cells counted from the projected
                    // corner. Example: a 2×2 enemy projected to (3,6) claims (3,6), (4,6), (3,7)
                    // and (4,7). The cell an enemy is leaving is not claimed.
                    for( int jj = 0; jj < en.getType().getSizeY(); jj++ ) {
                        if( testX + ii == cellX && testY + jj == cellY ) {
                            return true;
                        }
                    }
                }
            }
        }
        // Also false when the list is empty or every enemy was excluded.
        return false;
    }

    /**
     * Working state for the direction search at the end of manageEnnemiMovement.
     */
    boolean foundDirection = false;
    int startDirection;

    /**
     * Billy-goat-like AI.
     * Just walks on a direction. If it hits a wall, then it changes direction.
     */
    void manageEnnemiCritter( TarmakZoneCell[][] zone, int zoneWidth, int zoneHeight, Ennemi en, int playerPosX, int playerPosY, ArrayList ennemisOnScreen, ArrayList collisionElements, int startX, int startY, int playerDepl, int playerVerticalDepl, int playerX, int playerY ) {

        TarmakLogger.getHandle().log("manageEnnemiCritter");

        // determines its next direction if it finished walking its last move
        if( en.inCombat && ( en.getDeplX() == 0 && en.getDeplY() == 0 ) ) {
            // In combat, a new A* direction is only computed when the enemy sits exactly on a
            // cell; mid-step it keeps its direction until it arrives.
            en.direction = getNextDirectionOnAgro( zone, en, zoneWidth, zoneHeight, en.getZoneX(), en.getZoneY(), playerPosX, playerPosY );
        }
        else if( en.getDeplX() == 0 && en.getDeplY() == 0 && ( ( Math.random() * 100 ) > 90 ) ) {
            // Out of combat and at rest, a random value above 90 out of 100 (about one frame in
            // ten) picks a random direction from 1 to 4.
            en.direction = (int)( Math.random() * 4 ) + 1;
        }

        // if the enemy could teleport, then check for teleporation.
        if( en.getType().isTeleport() && en.getTeleportCounter().next() ) {
            // Teleport and vanish happen before the move, so the movement below starts from the
            // new cell with offsets at 0.
            this.teleportEnnemi( en, zone, playerPosX, playerPosY, startX, startY, playerDepl, playerVerticalDepl );
        }
        // if an enemy could vanish, then waits its counter.
        if( en.getType().isVanish() && en.getVanishCounter().getCounter() != 0 ) {
            en.getVanishCounter().next();
        }
        // is it time to vanish ?
        if( en.isWantToVanish() && en.getVanishCounter().getCounter() == 0 ) {
            // wantToVanish is cleared right after the jump, so each request causes one vanish.
            this.vanishEnnemi( en, zone, playerPosX, playerPosY, startX, startY, playerDepl, playerVerticalDepl );
            en.setWantToVanish( false);
        }

        // lets the next function do its job
        this.manageEnnemiMovement( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, ennemisOnScreen, collisionElements, startX, startY, playerDepl, playerVerticalDepl, playerX, playerY );
    }

    /**
     * Flee AI. Code is similar to Critter movement
     */
    void manageEnnemiFlee( TarmakZoneCell[][] zone, int zoneWidth, int zoneHeight, Ennemi en, int playerPosX, int playerPosY, ArrayList ennemisOnScreen, ArrayList collisionElements, int startX, int startY, int playerDepl, int playerVerticalDepl, int playerX, int playerY ) {

        TarmakLogger.getHandle().log("manageEnnemiFlee");

        // bases its direction on the agro function
        if( ( en.getDeplX() == 0 && en.getDeplY() == 0 ) ) {
            // Takes the A* direction toward the player and reverses it: up and down swap, left and
            // right swap.
            en.direction = getNextDirectionOnAgro( zone, en, zoneWidth, zoneHeight, en.getZoneX(), en.getZoneY(), playerPosX, playerPosY );
            // reverse it !
            if( en.direction == 2 ) {
                en.direction = 1;
            }
            else if( en.direction == 1 ) {
                en.direction = 2;
            }
            else if( en.direction == 4 ) {
                en.direction = 3;
            }
            else if( en.direction == 3 ) {
                en.direction = 4;
            }
            // if the next cell cannot be entered, then goes on a random direction
            if( ( ( en.direction == 2 ) && zone[en.getZoneY() - 1][en.getZoneX()].getType() != TarmakZoneCell.GROUND ) ||
                ( ( en.direction == 1 ) && zone[en.getZoneY() + 1][en.getZoneX()].getType() != TarmakZoneCell.GROUND ) ||
                ( ( en.direction == 3 ) && zone[en.getZoneY()][en.getZoneX() + 1].getType() != TarmakZoneCell.GROUND ) ||
                ( ( en.direction == 4 ) && zone[en.getZoneY()][en.getZoneX() - 1].getType() != TarmakZoneCell.GROUND ) ) {
                // The random fallback is not checked again; manageEnnemiMovement's obstacle test
                // decides whether the enemy can go that way. Only GROUND counts as free in this
                // test.
                en.direction = (int)( Math.random() * 4 ) + 1;
            }
        }

        // passes it to the next function
        this.manageEnnemiMovement( zone, zoneWidth, zoneHeight, en, playerPosX, playerPosY, ennemisOnScreen, collisionElements, startX, startY, playerDepl, playerVerticalDepl, playerX, playerY );
    }

    /**
     * Critter movement.
     * Handles recoil, obstacles and direction changes.
     */
    boolean changeDirection;
    /**
     * enX/enY are the enemy's screen corner after a tentative step, used for the overlap test with
     * the player.
     */
    int enX, enY;
    void manageEnnemiMovement( TarmakZoneCell[][] zone, int zoneWidth, int zoneHeight, Ennemi en, int playerPosX, int playerPosY, ArrayList ennemisOnScreen, ArrayList collisionElements, int startX, int startY, int playerDepl, int playerVerticalDepl, int playerX, int playerY ) {

        // if not finished last move, then set counter correctly
        if( en.getDeplX() != 0 && en.getDeplY() != 0 && en.getReculDirection() == 0 ) {
            // When both offsets are nonzero and there is no recoil, the offset across the walking
            // axis moves 2 pixels toward 0 each frame. Example: walking up (2) with deplX 6, deplX
            // becomes 4.
            if( en.getDirection() == 2 || en.getDirection() == 1 ) {
                if( en.getDeplX() > 0 ) {
                    en.setDeplX(
                               en.getDeplX() - 2 );
                }
                else {
                    en.setDeplX(
                               en.getDeplX() + 2 );
                }
            }
            if( en.getDirection() == 3 || en.getDirection() == 4 ) {
                if( en.getDeplY() > 0 ) {
                    en.setDeplY(
                               en.getDeplY() - 2 );
                }
                else {
                    en.setDeplY(
                               en.getDeplY() + 2 );
                }
            }
        }

        changeDirection = false;
        // checks for obstacles
        if( en.getReculDirection() != 0 ) {
            // Recoil pushes the enemy 2 pixels per frame in reculDirection, using the same
            // direction codes as walking.
            int adx = 0;
            int ady = 0;
            if( en.getReculDirection() == 2 ) {
                ady = -1;
            }
            else if( en.getReculDirection() == 1 ) {
                ady = 1;
            }
            else if( en.getReculDirection() == 4 ) {
                adx = -1;
            }
            else if( en.getReculDirection() == 3 ) {
                adx = 1;
            }
            // if the recul intends to hit an obstacle
            int enPosMovX = ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + adx * 2;
            int enPosMovY = ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl + ady * 2;
            // The pushed box has to stay inside the 320×200 area and touch no collision element to
            // move; shoot-over elements count as well. The box is 20×20 even for larger enemies.
            if( ( enPosMovX >= 0 && enPosMovX <= 320 ) && ( enPosMovY >= 0 && enPosMovY <= 200 ) && checkCollision( enPosMovX, enPosMovY, 20, 20, collisionElements, false ) == null ) {
                en.setDeplX(
                           en.getDeplX() + adx * 2 );
                en.setDeplY(
                           en.getDeplY() + ady * 2 );

                if( en.getDeplX() == 20 ) {
                    en.setDeplX( 0 );
                    en.setZoneX( en.getZoneX() + 1 );
                }
                if( en.getDeplX() == -20 ) {
                    en.setDeplX( 0 );
                    en.setZoneX( en.getZoneX() - 1 );
                }
                if( en.getDeplY() == 20 ) {
                    en.setDeplY( 0 );
                    en.setZoneY( en.getZoneY() + 1 );
                }
                if( en.getDeplY() == -20 ) {
                    en.setDeplY( 0 );
                    en.setZoneY( en.getZoneY() - 1 );
                }
                // The recoil counter advances whether or not the push happened, so a blocked
                // recoil still ends. A reculDirection of 0 returns the enemy to normal walking.
                if( en.getReculCounter().next() ) {
                    en.setReculDirection( 0 );
                }
            }
            else {
                if( en.getReculCounter().next() ) {
                    en.setReculDirection( 0 );
                }
            }

        }
        else { // no recul
            TarmakLogger.getHandle().log("if change direction");
            // right-left-down-up changeDirection is true if, based on the direction the enemy is going, there are obstacles, or if it is on the edge of the zone
            if( en.direction == 4 ) {
                for( int i = 0; i < en.getType().getSizeY(); i++ ) {
                    // Obstacle test for each row the enemy covers, made only when it sits exactly
                    // on a column boundary (deplX 0). The way is blocked by the zone edge, by a
                    // visible BLOCK cell that is not walkable, or by a cell another enemy is
                    // entering.
                    if( en.getDeplX() == 0 && ( ( en.getZoneX() == 0 ) || ( ( zone[en.getZoneY() + i][en.getZoneX() - 1].getType() == TarmakZoneCell.BLOCK ) && !zone[en.getZoneY() + i][en.getZoneX() - 1].isWalkableBlock() && zone[en.getZoneY() + i][en.getZoneX() - 1].isBlockShow() ) || this.isCellEnnemiDestination( en.getZoneX() - 1, en.getZoneY() + i, en, playerPosX, playerPosY ) ) ) {
                        changeDirection = true;
                    }
                }
            }
            if( en.direction == 3 ) {
                for( int i = 0; i < en.getType().getSizeY(); i++ ) {
                    // Moving right, the test looks at the column just past the enemy's right edge,
                    // zoneX + sizeX. Example: a 2-wide enemy at column 5 tests column 7, and it is
                    // blocked at the right edge once column 6 is zoneWidth - 1.
                    if( en.getDeplX() == 0 && ( ( en.getZoneX() + ( en.getType().getSizeX() - 1 ) == zoneWidth - 1 ) || ( ( zone[en.getZoneY() + i][en.getZoneX() + ( en.getType().getSizeX() - 1 ) + 1].getType() == TarmakZoneCell.BLOCK ) && !zone[en.getZoneY() + i][en.getZoneX() + 1 + ( en.getType().getSizeX() - 1 )].isWalkableBlock() && zone[en.getZoneY() + i][en.getZoneX() + 1 + ( en.getType().getSizeX() - 1 )].isBlockShow() ) || this.isCellEnnemiDestination( en.getZoneX() + 1 + ( en.getType().getSizeX() - 1 ), en.getZoneY() + i, en, playerPosX, playerPosY ) ) ) {
                        changeDirection = true;
                    }
                }
            }
            if( en.direction == 2 ) {
                for( int i = 0; i < en.getType().getSizeX(); i++ ) {
                    // Moving up or down, the same test runs for each column the enemy covers, on
                    // the row just beyond its top or bottom edge.
                    if( en.getDeplY() == 0 && ( ( en.getZoneY() == 0 ) || ( zone[en.getZoneY() - 1][en.getZoneX() + i].getType() == TarmakZoneCell.BLOCK ) && !zone[en.getZoneY() - 1][en.getZoneX() + i].isWalkableBlock() && zone[en.getZoneY() - 1][en.getZoneX() + i].isBlockShow() || this.isCellEnnemiDestination( en.getZoneX() + i, en.getZoneY() - 1, en, playerPosX, playerPosY ) ) ) {
                        changeDirection = true;
                    }
                }
            }
            if( en.direction == 1 ) {
                for( int i = 0; i < en.getType().getSizeX(); i++ ) {
                    if( en.getDeplY() == 0 && ( ( en.getZoneY() + ( en.getType().getSizeY() - 1 ) == zoneHeight - 1 ) || ( zone[en.getZoneY() + 1 + ( en.getType().getSizeY() - 1 )][en.getZoneX() + i].getType() == TarmakZoneCell.BLOCK ) && !zone[en.getZoneY() + 1 + ( en.getType().getSizeY() - 1 )][en.getZoneX() + i].isWalkableBlock() && zone[en.getZoneY() + 1 + ( en.getType().getSizeY() - 1 )][en.getZoneX() + i].isBlockShow() || this.isCellEnnemiDestination( en.getZoneX() + i, en.getZoneY() + 1 + ( en.getType().getSizeY() - 1 ), en, playerPosX, playerPosY ) ) ) {
                        changeDirection = true;
                    }
                }
            }

            // if no obstacle, then continues walking
            TarmakLogger.getHandle().log("test move");
            // next() is evaluated before the obstacle flag, so the move counter advances on every
            // non-recoil frame even when the way is blocked. A step happens on frames where it
            // reports true and nothing blocks.
            if( en.getMoveCounter().next() && !changeDirection ) {
                if( en.direction == 4 ) {
                    en.setDeplX(
                               en.getDeplX() - 2 );
                }
                if( en.direction == 3 ) {
                    en.setDeplX(
                               en.getDeplX() + 2 );
                }
                if( en.direction == 2 ) {
                    en.setDeplY(
                               en.getDeplY() - 2 );
                }
                if( en.direction == 1 ) {
                    en.setDeplY(
                               en.getDeplY() + 2 );
                }

                // checks if the player is on this case
                enX = ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl;
                enY = ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl;
                // If the two 20×20 screen boxes overlap, the step is undone, so an enemy never
                // walks into the player. Example: at enX 100 and playerX 118 they overlap (120 >
                // 118 and 100 < 138); at enX 96, 116 > 118 fails and the step stays, provided the
                // rows overlap too.
                if( enX + 20 > playerX && enX < playerX + 20 && enY + 20 > playerY && enY < playerY + 20 ) {
                    if( en.direction == 4 ) {
                        en.setDeplX(
                                   en.getDeplX() + 2 );
                    }
                    if( en.direction == 3 ) {
                        en.setDeplX(
                                   en.getDeplX() - 2 );
                    }
                    if( en.direction == 2 ) {
                        en.setDeplY(
                                   en.getDeplY() + 2 );
                    }
                    if( en.direction == 1 ) {
                        en.setDeplY(
                                   en.getDeplY() - 2 );
                    }
                }

                /* after the move, does the enemy reach a border ? */
                TarmakLogger.getHandle().log("Test next cell");
                // After entering a new cell, the obstacle test runs again for the cell beyond it,
                // so changeDirection reflects what lies ahead of the new cell.
                if( en.getDeplX() == 20 ) {
                    en.setDeplX( 0 );
                    en.setZoneX( en.getZoneX() + 1 );
                    for( int i = 0; i < en.getType().getSizeY(); i++ ) {
                        if( en.getDeplX() == 0 && ( ( en.getZoneX() + ( en.getType().getSizeX() - 1 ) == zoneWidth - 1 ) || ( zone[en.getZoneY() + i][en.getZoneX() + ( en.getType().getSizeX() - 1 ) + 1].getType() == TarmakZoneCell.BLOCK ) && !zone[en.getZoneY() + i][en.getZoneX() + 1 + ( en.getType().getSizeX() - 1 )].isWalkableBlock() && zone[en.getZoneY() + i][en.getZoneX() + 1 + ( en.getType().getSizeX() - 1 )].isBlockShow() || this.isCellEnnemiDestination( en.getZoneX() + 1 + ( en.getType().getSizeX() - 1 ), en.getZoneY() + i, en, playerPosX, playerPosY ) ) ) {
                            changeDirection = true;
                        }
                    }
                }
                if( en.getDeplX() == -20 ) {
                    en.setDeplX( 0 );
                    en.setZoneX( en.getZoneX() - 1 );
                    for( int i = 0; i < en.getType().getSizeY(); i++ ) {
                        if( en.getDeplX() == 0 && ( ( en.getZoneX() == 0 ) || ( zone[en.getZoneY() + i][en.getZoneX() - 1].getType() == TarmakZoneCell.BLOCK ) && !zone[en.getZoneY() + i][en.getZoneX() - 1].isWalkableBlock() && zone[en.getZoneY() + i][en.getZoneX() - 1].isBlockShow() || this.isCellEnnemiDestination( en.getZoneX() - 1, en.getZoneY() + i, en, playerPosX, playerPosY ) ) ) {
                            changeDirection = true;
                        }
                    }
                }
                if( en.getDeplY() == 20 ) {
                    en.setDeplY( 0 );
                    en.setZoneY( en.getZoneY() + 1 );
                    for( int i = 0; i < en.getType().getSizeX(); i++ ) {
                        if( en.getDeplY() == 0 && ( ( en.getZoneY() + ( en.getType().getSizeY() - 1 ) == zoneHeight - 1 ) || ( zone[en.getZoneY() + 1 + ( en.getType().getSizeY() - 1 )][en.getZoneX() + i].getType() == TarmakZoneCell.BLOCK ) && !zone[en.getZoneY() + 1 + ( en.getType().getSizeY() - 1 )][en.getZoneX() + i].isWalkableBlock() && zone[en.getZoneY() + 1 + ( en.getType().getSizeY() - 1 )][en.getZoneX() + i].isBlockShow() || this.isCellEnnemiDestination( en.getZoneX() + i, en.getZoneY() + 1 + ( en.getType().getSizeY() - 1 ), en, playerPosX, playerPosY ) ) ) {
                            changeDirection = true;
                        }
                    }
                }
                if( en.getDeplY() == -20 ) {
                    en.setDeplY( 0 );
                    en.setZoneY( en.getZoneY() - 1 );
                    for( int i = 0; i < en.getType().getSizeX(); i++ ) {
                        if( en.getDeplY() == 0 && ( ( en.getZoneY() == 0 ) || ( zone[en.getZoneY() - 1][en.getZoneX() + i].getType() == TarmakZoneCell.BLOCK ) && !zone[en.getZoneY() - 1][en.getZoneX() + i].isWalkableBlock() && zone[en.getZoneY() - 1][en.getZoneX() + i].isBlockShow() || this.isCellEnnemiDestination( en.getZoneX() + i, en.getZoneY() - 1, en, playerPosX, playerPosY ) ) ) {
                            changeDirection = true;
                        }
                    }
                }

            }

            // if a change of direction had been previously calculated, then choose a new one.
            // if not in combat, turn to the next free direction
            // if in combat, keep the current direction
            TarmakLogger.getHandle().log("if ( changeDirection)");
            boolean testDirection = false;
            if( changeDirection ) {
                foundDirection = false;
                // Out of combat, the enemy tries the directions in turn (1 to 2 to 3 to 4 to 1)
                // until one is free, or until it is back at its starting direction, which it then
                // keeps. In combat the loop ends at once and the direction is left for A* to
                // replace when the enemy is next at rest.
                startDirection = en.direction;
                while( !foundDirection ) {
                    // BILLY-GOAT-MODE
                    if( !en.isInCombat() ) {
                        en.direction++;
                        if( en.direction == 5 ) {
                            en.direction = 1;
                        }
                        // testDirection is reset for each candidate direction, so only obstacles
                        // in the direction being tried count.
                        testDirection = false;
                    }
                    else {
                        foundDirection = true;
                        continue;
                    }
                    if( en.direction == 4 ) {
                        for( int i = 0; i < en.getType().getSizeY(); i++ ) {
                            if( en.getDeplX() == 0 && ( ( en.getZoneX() == 0 ) || ( zone[en.getZoneY() + i][en.getZoneX() - 1].getType() == TarmakZoneCell.BLOCK ) && !zone[en.getZoneY() + i][en.getZoneX() - 1].isWalkableBlock() && zone[en.getZoneY() + i][en.getZoneX() - 1].isBlockShow() || this.isCellEnnemiDestination( en.getZoneX() - 1, en.getZoneY() + i, en, playerPosX, playerPosY ) ) ) {
                                testDirection = true;
                            }
                        }
                    }
                    if( en.direction == 3 ) {
                        for( int i = 0; i < en.getType().getSizeY(); i++ ) {
                            if( en.getDeplX() == 0 && ( ( en.getZoneX() + ( en.getType().getSizeX() - 1 ) == zoneWidth - 1 ) || ( zone[en.getZoneY() + i][en.getZoneX() + ( en.getType().getSizeX() - 1 ) + 1].getType() == TarmakZoneCell.BLOCK ) && !zone[en.getZoneY() + i][en.getZoneX() + 1 + ( en.getType().getSizeX() - 1 )].isWalkableBlock() && zone[en.getZoneY() + i][en.getZoneX() + 1 + ( en.getType().getSizeX() - 1 )].isBlockShow() || this.isCellEnnemiDestination( en.getZoneX() + 1 + ( en.getType().getSizeX() - 1 ), en.getZoneY() + i, en, playerPosX, playerPosY ) ) ) {
                                testDirection = true;
                            }
                        }
                    }
                    if( en.direction == 2 ) {
                        for( int i = 0; i < en.getType().getSizeX(); i++ ) {
                            if( en.getDeplY() == 0 && ( ( en.getZoneY() == 0 ) || ( zone[en.getZoneY() - 1][en.getZoneX() + i].getType() == TarmakZoneCell.BLOCK ) && !zone[en.getZoneY() - 1][en.getZoneX() + i].isWalkableBlock() && zone[en.getZoneY() - 1][en.getZoneX() + i].isBlockShow() || this.isCellEnnemiDestination( en.getZoneX() + i, en.getZoneY() - 1, en, playerPosX, playerPosY ) ) ) {
                                testDirection = true;
                            }
                        }
                    }
                    if( en.direction == 1 ) {
                        for( int i = 0; i < en.getType().getSizeX(); i++ ) {
                            if( en.getDeplY() == 0 && ( ( en.getZoneY() + ( en.getType().getSizeY() - 1 ) == zoneHeight - 1 ) || ( zone[en.getZoneY() + 1 + ( en.getType().getSizeY() - 1 )][en.getZoneX() + i].getType() == TarmakZoneCell.BLOCK ) && !zone[en.getZoneY() + 1 + ( en.getType().getSizeY() - 1 )][en.getZoneX() + i].isWalkableBlock() && zone[en.getZoneY() + 1 + ( en.getType().getSizeY() - 1 )][en.getZoneX() + i].isBlockShow() || this.isCellEnnemiDestination( en.getZoneX() + i, en.getZoneY() + 1 + ( en.getType().getSizeY() - 1 ), en, playerPosX, playerPosY ) ) ) {
                                testDirection = true;
                            }
                        }
                    }
                    if( testDirection == false ) {
                        foundDirection = true;
                    }
                    // Stops after one full turn even if every direction is blocked, which keeps
                    // the loop from running forever.
                    if( en.direction == startDirection ) {
                        foundDirection = true;
                    }
                }
            } // end if (change dir)

        }

    }

    /**
     * Teleportation.
     * Moves the enemy along its direction as far as the cells allow.
     */
    public void teleportEnnemi( Ennemi en, TarmakZoneCell[][] zone, int playerPosX, int playerPosY, int startX, int startY, int playerDepl, int playerVerticalDepl ) {

        /* direction depends on where it is going */
        enPosX = ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl;
        // enPosX/enPosY are the screen corner, and an effect marks each cell the enemy leaves.
        // Example: facing right from column 4 with GROUND at columns 5 and 6 and a wall at 7, the
        // enemy ends at column 6 and two teleport effects are added, at columns 4 and 5.
        enPosY = ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl;

        if( en.getDirection() == 3 ) {
            // There is no distance cap. The enemy slides on while the next cell is GROUND, is not
            // claimed by another enemy, and is not the player's cell.
            while( zone[en.getZoneY()][en.getZoneX() + 1].getType() == TarmakZoneCell.GROUND && !isCellEnnemiDestination( en.getZoneX() + 1, en.getZoneY(), en, playerPosX, playerPosY ) && ( en.getZoneX() + 1 != playerPosX || en.getZoneY() != playerPosY ) ) {
                enPosX = ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl;
                SpecialEffectManager.getHandle().addEffect(
                                                          SpecialEffectManager.EFFECT_TELEPORT,
                                                          enPosX,
                                                          enPosY );
                en.setZoneX(
                           en.getZoneX() + 1 );
            }
        }
        else if( en.getDirection() == 4 ) {
            while( zone[en.getZoneY()][en.getZoneX() - 1].getType() == TarmakZoneCell.GROUND && !isCellEnnemiDestination( en.getZoneX() - 1, en.getZoneY(), en, playerPosX, playerPosY ) && ( en.getZoneX() - 1 != playerPosX || en.getZoneY() != playerPosY ) ) {
                enPosX = ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl;
                SpecialEffectManager.getHandle().addEffect(
                                                          SpecialEffectManager.EFFECT_TELEPORT,
                                                          enPosX,
                                                          enPosY );
                en.setZoneX(
                           en.getZoneX() - 1 );
            }
        }
        else if( en.getDirection() == 2 ) {
            while( zone[en.getZoneY() - 1][en.getZoneX()].getType() == TarmakZoneCell.GROUND && !isCellEnnemiDestination( en.getZoneX(), en.getZoneY() - 1, en, playerPosX, playerPosY ) && ( en.getZoneX() != playerPosX || en.getZoneY() - 1 != playerPosY ) ) {
                enPosY = ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl;
                SpecialEffectManager.getHandle().addEffect(
                                                          SpecialEffectManager.EFFECT_TELEPORT,
                                                          enPosX,
                                                          enPosY );
                en.setZoneY(
                           en.getZoneY() - 1 );
            }
        }
        else if( en.getDirection() == 1 ) {
            while( zone[en.getZoneY() + 1][en.getZoneX()].getType() == TarmakZoneCell.GROUND && !isCellEnnemiDestination( en.getZoneX(), en.getZoneY() + 1, en, playerPosX, playerPosY ) && ( en.getZoneX() != playerPosX || en.getZoneY() + 1 != playerPosY ) ) {
                enPosY = ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl;
                SpecialEffectManager.getHandle().addEffect(
                                                          SpecialEffectManager.EFFECT_TELEPORT,
                                                          enPosX,
                                                          enPosY );
                en.setZoneY(
                           en.getZoneY() + 1 );
            }
        }

        // Offsets are cleared so the enemy lands exactly on its final cell.
        en.setDeplX( 0 );
        en.setDeplY( 0 );
    }

    /**
     * Vanishing.
     * Just calculates if the enemy can vanish on the next 2 cells max.
     */
    public void vanishEnnemi( Ennemi en, TarmakZoneCell[][] zone, int playerPosX, int playerPosY, int startX, int startY, int playerDepl, int playerVerticalDepl ) {

        /* direction is random ! */
        enPosX = ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl;
        enPosY = ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl;
        // The direction is random from 1 to 4, and it also becomes the enemy's facing.
        en.setDirection( (int)( Math.random() * 4 )+1 );

        // A flash marks the starting position.
        SpecialEffectManager.getHandle().addEffect(
                                                  SpecialEffectManager.EFFECT_FLASH,
                                                  enPosX,
                                                  enPosY );

        int numMoveCounter = 0;

        if( en.getDirection() == 3 ) {
            // Same passability rules as teleportation, but numMoveCounter limits the jump to 2
            // cells.
            while( zone[en.getZoneY()][en.getZoneX() + 1].getType() == TarmakZoneCell.GROUND && !isCellEnnemiDestination( en.getZoneX() + 1, en.getZoneY(), en, playerPosX, playerPosY ) && ( en.getZoneX() + 1 != playerPosX || en.getZoneY() != playerPosY ) && numMoveCounter < 2 ) {
                enPosX = ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl;
                en.setZoneX(
                           en.getZoneX() + 1 );
                numMoveCounter++;
            }
        }
        else if( en.getDirection() == 4 ) {
            while( zone[en.getZoneY()][en.getZoneX() - 1].getType() == TarmakZoneCell.GROUND && !isCellEnnemiDestination( en.getZoneX() - 1, en.getZoneY(), en, playerPosX, playerPosY ) && ( en.getZoneX() - 1 != playerPosX || en.getZoneY() != playerPosY ) && numMoveCounter < 2 ) {
                enPosX = ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl;
                en.setZoneX(
                           en.getZoneX() - 1 );
                numMoveCounter++;
            }
        }
        else if( en.getDirection() == 2 ) {
            while( zone[en.getZoneY() - 1][en.getZoneX()].getType() == TarmakZoneCell.GROUND && !isCellEnnemiDestination( en.getZoneX(), en.getZoneY() - 1, en, playerPosX, playerPosY ) && ( en.getZoneX() != playerPosX || en.getZoneY() - 1 != playerPosY ) && numMoveCounter < 2 ) {
                enPosY = ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl;
                en.setZoneY(
                           en.getZoneY() - 1 );
                numMoveCounter++;
            }
        }
        else if( en.getDirection() == 1 ) {
            while( zone[en.getZoneY() + 1][en.getZoneX()].getType() == TarmakZoneCell.GROUND && !isCellEnnemiDestination( en.getZoneX(), en.getZoneY() + 1, en, playerPosX, playerPosY ) && ( en.getZoneX() != playerPosX || en.getZoneY() + 1 != playerPosY ) && numMoveCounter < 2 ) {
                enPosY = ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl;
                en.setZoneY(
                           en.getZoneY() + 1 );
                numMoveCounter++;
            }
        }
        // enPosX/enPosY are refreshed before each step, so this second flash lands on the last
        // cell left, or on the starting cell when no step was possible.
        SpecialEffectManager.getHandle().addEffect(
                                                  SpecialEffectManager.EFFECT_FLASH,
                                                  enPosX,
                                                  enPosY );

        en.setDeplX( 0 );
        en.setDeplY( 0 );
    }

    /**
     * The lists are fields, reassigned at the start of each search. The cells themselves hold F,
     * G, H, a parent and their coordinates, so every search overwrites values stored in the shared
     * zone grid.
     */
    ArrayList openedCells = new ArrayList();
    ArrayList closedCells = new ArrayList();
    TarmakZoneCell smallestF;
    /**
     * maxFoundOpened records the largest number of expansions any successful search needed; safety
     * counts the expansions of the current search.
     */
    int maxFoundOpened = 0;
    int safety;

    /**
     * A* AI !
     * Computes the next direction the enemy must take to reach the player.
     */
    TarmakZoneCell ret, cell;
    /**
     * Returns a direction code for the first step toward the player, or a fallback code when no
     * path is found.
     */
    private int getNextDirectionOnAgro( TarmakZoneCell[][] zone, Ennemi en, int zoneWidth, int zoneHeight, int currentPosX, int currentPosY, int playerPosX, int playerPosY ) {

        TarmakLogger.getHandle().log("getNextDirectionOnAgro");

        // if the player is on the enemy's cell, then the enemy keeps its direction
        if( playerPosX == en.getZoneX() && playerPosY == en.getZoneY() ) {
            // Cell comparison only; an enemy already on the player's cell keeps facing the same
            // way.
            return en.getDirection();
        }

        // these 4 values are separated because when an enemy is very close from the player, it doesn't make sense calculating neighboring cells.
        if( playerPosX == en.getZoneX() + 1 && playerPosY == en.getZoneY() ) {
            // An adjacent player is answered without a search.
            return 3;
        }
        else if( playerPosX == en.getZoneX() - 1 && playerPosY == en.getZoneY() ) {
            return 4;
        }
        else if( playerPosX == en.getZoneX() && playerPosY == en.getZoneY() - 1 ) {
            return 2;
        }
        else if( playerPosX == en.getZoneX() && playerPosY == en.getZoneY() + 1 ) {
            return 1;
        }

        // else, algorythm.
        // resets ArrayLists
        openedCells = new ArrayList();
        closedCells = new ArrayList();

        // initializes the current cell
        zone[currentPosY][currentPosX].setParent( null);
        // The start cell is closed first so it is never reopened, and its null parent marks the
        // end of the walk back.
        closedCells.add( zone[currentPosY][currentPosX] );

        // fills opened list with neighboring cells F, G and H values
        this.updateOpenedList( zone, zoneWidth, zoneHeight, en, currentPosX, currentPosY, playerPosX, playerPosY, zone[currentPosY][currentPosX] );

        // if opened list is still empty, no neighboring cell can be entered. just continue walking in a direction and forget the player.
        if( openedCells.size() == 0 ) {
            // When nothing can be opened, the direction advances by one code: 1 to 2, 2 to 3, 3 to
            // 4, 4 to 1. Example: facing 4 returns 4 % 4 + 1 = 1.
            return en.getDirection() % 4 + 1;
        }

        // else, get the cell with smallest F
        smallestF = this.getSmallestFCell();

        // redo this until we get the target (H == 0).
        safety = 0;
        // H is 0 only on the player's cell, so the loop ends when the cheapest open cell is the
        // player's. For that to happen, the player's cell has to pass the passability test in
        // updateOpenedList.
        while( smallestF.getH() != 0 ) {
            // gives up after too many steps
            safety++;
            if( safety > 40 ) {
                // After 40 expansions the search gives up and returns the same rotated direction.
                return en.getDirection() % 4 + 1;
            }

            // sets the current cell as the one with smallest F, moves it in the closed list
            openedCells.remove(
                              smallestF );
            closedCells.add(
                           smallestF );

            // does the same
            this.updateOpenedList( zone, zoneWidth, zoneHeight, en, smallestF.getX(), smallestF.getY(), playerPosX, playerPosY, smallestF );

            // if empty, then forget it
            if( openedCells.size() == 0 ) {
                return en.getDirection() % 4 + 1;
            }

            // else, still goes on
            smallestF = this.getSmallestFCell();
        }

        // statistics
        if( safety > maxFoundOpened ) {
            maxFoundOpened = safety;
        }

        // and when it works, it returns the cell which is related to the current cell, which is in the direction of the player.
        while( smallestF.getParent() != zone[currentPosY][currentPosX] ) {
            smallestF = smallestF.getParent();
        }
        if( smallestF.getX() > currentPosX ) {
            return 3;
        }
        else if( smallestF.getX() < currentPosX ) {
            return 4;
        }
        else if( smallestF.getY() > currentPosY ) {
            return 1;
        }
        else if( smallestF.getY() < currentPosY ) {
            return 2;
        }

        return 1; // should not happen
    }

    /**
     * Updates the opened list.
     */
    private void updateOpenedList( TarmakZoneCell[][] zone, int zoneWidth, int zoneHeight, Ennemi en, int currentPosX, int currentPosY, int playerPosX, int playerPosY, TarmakZoneCell parent ) {

        // The expanded cell records its own coordinates so that the walk back in
        // getNextDirectionOnAgro can compare positions.
        TarmakLogger.getHandle().log("updateOpenedList");
        // stores the current cell coordinates
        parent.setX(
                   currentPosX );
        parent.setY(
                   currentPosY );

        // all those "if"s calculate the F,G,Hs and stuff, do not walk on destinations, and closed cells
        if( currentPosX < zoneWidth - 1 && ( zone[currentPosY][currentPosX + 1].getType() == TarmakZoneCell.GROUND || !zone[currentPosY][currentPosX + 1].isBlockShow() || zone[currentPosY][currentPosX + 1].isWalkableBlock() ) && !closedCells.contains(
                zone[currentPosY][currentPosX + 1] ) && !isCellEnnemiDestination( currentPosX + 1, currentPosY, en, playerPosX, playerPosY ) ) {
            // A neighbour is usable when it is inside the zone, passable (GROUND, a hidden block
            // or a walkable block), not closed, and not claimed by another enemy. Right is tried
            // first, then left, down and up; that order fixes the order of the open list and so
            // breaks ties in getSmallestFCell.
            zone[currentPosY][currentPosX + 1].setX(
                                                   currentPosX + 1 );
            zone[currentPosY][currentPosX + 1].setY(
                                                   currentPosY );
            if( openedCells.contains(
                    zone[currentPosY][currentPosX + 1] ) ) {
                // A cell that is already open gets this cell as its parent when reaching it from
                // here costs less. Only G and the parent change here.
                if( zone[currentPosY][currentPosX + 1].getG() > zone[currentPosY][currentPosX].getG() + 10 ) {
                    zone[currentPosY][currentPosX + 1].setG(
                                                           zone[currentPosY][currentPosX].getG() + 10 );
                    zone[currentPosY][currentPosX + 1].setParent(
                            zone[currentPosY][currentPosX] );
                }
            }
            else {
                // Cells not yet open get G, H, F and this cell as parent from updateOpenedCells.
                this.updateOpenedCells( zone, currentPosX + 1, currentPosY, playerPosX, playerPosY, zone[currentPosY][currentPosX] );
            }
        }

        if( currentPosX > 0 && ( zone[currentPosY][currentPosX - 1].getType() == TarmakZoneCell.GROUND || !zone[currentPosY][currentPosX - 1].isBlockShow() || zone[currentPosY][currentPosX - 1].isWalkableBlock() ) && !closedCells.contains(
                zone[currentPosY][currentPosX - 1] ) && !isCellEnnemiDestination( currentPosX - 1, currentPosY, en, playerPosX, playerPosY ) ) {
            zone[currentPosY][currentPosX - 1].setX(
                                                   currentPosX - 1 );
            zone[currentPosY][currentPosX - 1].setY(
                                                   currentPosY );
            if( openedCells.contains(
                    zone[currentPosY][currentPosX - 1] ) ) {
                if( zone[currentPosY][currentPosX - 1].getG() > zone[currentPosY][currentPosX].getG() + 10 ) {
                    zone[currentPosY][currentPosX - 1].setG(
                                                           zone[currentPosY][currentPosX].getG() + 10 );
                    zone[currentPosY][currentPosX - 1].setParent(
                            zone[currentPosY][currentPosX] );
                }
            }
            else {
                this.updateOpenedCells( zone, currentPosX - 1, currentPosY, playerPosX, playerPosY, zone[currentPosY][currentPosX] );
            }
        }

        if( currentPosY < zoneHeight - 1 && ( zone[currentPosY + 1][currentPosX].getType() == TarmakZoneCell.GROUND || !zone[currentPosY + 1][currentPosX].isBlockShow() || zone[currentPosY + 1][currentPosX].isWalkableBlock() ) && !closedCells.contains(
                zone[currentPosY + 1][currentPosX] ) && !isCellEnnemiDestination( currentPosX, currentPosY + 1, en, playerPosX, playerPosY ) ) {
            zone[currentPosY + 1][currentPosX].setX(
                                                   currentPosX );
            zone[currentPosY + 1][currentPosX].setY(
                                                   currentPosY + 1 );
            if( openedCells.contains(
                    zone[currentPosY + 1][currentPosX] ) ) {
                if( zone[currentPosY + 1][currentPosX].getG() > zone[currentPosY][currentPosX].getG() + 10 ) {
                    zone[currentPosY + 1][currentPosX].setG(
                                                           zone[currentPosY][currentPosX].getG() + 10 );
                    zone[currentPosY + 1][currentPosX].setParent(
                            zone[currentPosY][currentPosX] );
                }
            }
            else {
                this.updateOpenedCells( zone, currentPosX, currentPosY + 1, playerPosX, playerPosY, zone[currentPosY][currentPosX] );
            }
        }

        if( currentPosY > 0 && ( zone[currentPosY - 1][currentPosX].getType() == TarmakZoneCell.GROUND || !zone[currentPosY - 1][currentPosX].isBlockShow() || zone[currentPosY - 1][currentPosX].isWalkableBlock() ) && !closedCells.contains(
                zone[currentPosY - 1][currentPosX] ) && !isCellEnnemiDestination( currentPosX, currentPosY - 1, en, playerPosX, playerPosY ) ) {
            zone[currentPosY - 1][currentPosX].setX(
                                                   currentPosX );
            zone[currentPosY - 1][currentPosX].setY(
                                                   currentPosY - 1 );
            if( openedCells.contains(
                    zone[currentPosY - 1][currentPosX] ) ) {
                if( zone[currentPosY - 1][currentPosX].getG() > zone[currentPosY][currentPosX].getG() + 10 ) {
                    zone[currentPosY - 1][currentPosX].setG(
                                                           zone[currentPosY][currentPosX].getG() + 10 );
                    zone[currentPosY - 1][currentPosX].setParent(
                            zone[currentPosY][currentPosX] );
                }
            }
            else {
                this.updateOpenedCells( zone, currentPosX, currentPosY - 1, playerPosX, playerPosY, zone[currentPosY][currentPosX] );
            }
        }

    }

    /**
     * Other function used to maintain the opened list.
     * Computes the G, H and F values of a cell and adds it to the opened list.
     */
    private void updateOpenedCells( TarmakZoneCell[][] zone, int currentPosX, int currentPosY, int playerPosX, int playerPosY, TarmakZoneCell parent ) {
        zone[currentPosY][currentPosX].setG(
                                           parent.getG() + 10 );
        // G adds 10 a step to the parent's. H is the Manhattan distance × 10: 3 columns and 2
        // rows from the player gives 50, and with G 10, F is 60.
        zone[currentPosY][currentPosX].setH(
                                           ( Math.abs( currentPosX - playerPosX ) + Math.abs( currentPosY - playerPosY ) ) * 10 );
        zone[currentPosY][currentPosX].setF(
                                           zone[currentPosY][currentPosX].getG() + zone[currentPosY][currentPosX].getH() );
        zone[currentPosY][currentPosX].setParent(
                parent );

        // Appended with no duplicate check; updateOpenedList only calls this method for cells that
        // are not already open.
        openedCells.add(
                       zone[currentPosY][currentPosX] );
    }

    /**
     * Returns the smallest F of all cells in opened list (finds winner)
     */
    private TarmakZoneCell getSmallestFCell() {
        // The caller has to make sure the open list is not empty, or get(0) throws. ret and cell
        // are reused fields.
        ret = (TarmakZoneCell)openedCells.get( 0 );
        for( int i = 0; i < openedCells.size(); i++ ) {
            cell = (TarmakZoneCell)openedCells.get( i );
            // The strict comparison keeps the earliest cell among equal F values.
            if( cell.getF() < ret.getF() ) {
                ret = cell;
            }
        }
        return ret;
    }

    Object[] ennemisArray;
    ArrayList ennemisOnScreen;
    ArrayList mobTypes;
    MobType mtype;
    Sprite mt;
    CollisionElement ce;

    /**
     * Draws the enemies life bars and selection highlight.
     */
    int percentLife;
    public void drawEnnemisHighlight( SDLSurface framebuffer, int startX, int endX, int startY, int endY, int playerDepl, int playerVerticalDepl, boolean matrix ) throws SDLException {

        // loops thru enemies
        for( int i = 0; i < ennemis.size(); i++ ) {
            // Reassigns the shared en field on each pass.
            en = (Ennemi)ennemis.get( i );
            // only if the enemy is on screen
            if( en.isAlive() &&
                !en.isDying() && // the enemy must be in one piece
                en.getZoneX() >= startX - 1 && en.getZoneX() <= endX + 1 && // 1 left 1 right because of movements
                en.getZoneY() >= startY - 1 && en.getZoneY() <= endY + 1 ) {
                // draws enemy life if it is aggroed
                if( en.isInCombat() && !matrix ) {
                    // White frame from 4 to 2 pixels above the sprite, as wide as the enemy at 20
                    // pixels per cell. It is drawn only for enemies in combat and never in matrix
                    // mode.
                    SDLGfx.boxRGBA(
                            framebuffer,
                            ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl,
                            ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl - ( 4 ),
                            ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 20 * en.getType().getSizeX(),
                            ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl - ( 2 ),
                            255, 255, 255, 255 );

                    // full life * player life
                    percentLife = en.getLife() * ( 18 + 20 * ( en.getType().getSizeX() - 1 ) ) / en.getType().getLife();
                    // percentLife scales current life to the bar's inner width: 18 pixels plus 20
                    // for each extra cell. Example: life 30 of 60 on a one-cell enemy gives 30 ×
                    // 18 / 60 = 9, so red covers pixels 1 to 10 and black the rest up to 19. The
                    // multiplication comes before the division, so integer rounding only happens
                    // once.
                    SDLGfx.lineRGBA(
                            framebuffer,
                            ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 1,
                            ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl - ( 3 ),
                            ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + percentLife + 1,
                            ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl - ( 3 ),
                            255, 0, 0, 255 );
                    // The black remainder is only drawn when the enemy is hurt.
                    if( en.getLife() < en.getType().getLife() ) {
                        SDLGfx.lineRGBA(
                                framebuffer,
                                ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + percentLife + 1,
                                ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl - ( 3 ),
                                ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 19 + 20 * ( en.getType().getSizeX() - 1 ),
                                ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl - ( 3 ),
                                0, 0, 0, 255 );
                    }
                }

                // draws a red box to highlight enemy
                if( en.isSelected() && !matrix && en.getType().getAgroRange() > 0 ) {
                    // Selection marks are three-pixel red L shapes at the four corners of the
                    // sprite's box. They are hidden in matrix mode and for types with no aggro
                    // range.
                    SDLGfx.pixelRGBA( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl, ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl, 255, 0, 0, 255 );
                    SDLGfx.pixelRGBA( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 1, ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl, 255, 0, 0, 255 );
                    SDLGfx.pixelRGBA( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl, ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl + 1, 255, 0, 0, 255 );
                    SDLGfx.pixelRGBA( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 2, ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl, 255, 0, 0, 255 );
                    SDLGfx.pixelRGBA( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl, ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl + 2, 255, 0, 0, 255 );
                    SDLGfx.pixelRGBA( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 20 + 20 * ( en.getType().getSizeX() - 1 ), ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl, 255, 0, 0, 255 );
                    SDLGfx.pixelRGBA( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 19 + 20 * ( en.getType().getSizeX() - 1 ), ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl, 255, 0, 0, 255 );
                    SDLGfx.pixelRGBA( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 20 + 20 * ( en.getType().getSizeX() - 1 ), ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl + 1, 255, 0, 0, 255 );
                    SDLGfx.pixelRGBA( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 18 + 20 * ( en.getType().getSizeX() - 1 ), ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl, 255, 0, 0, 255 );

                    SDLGfx.pixelRGBA( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 20 + 20 * ( en.getType().getSizeX() - 1 ), ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl + 2, 255, 0, 0, 255 );
                    SDLGfx.pixelRGBA( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl, ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl + 20 + 20 * ( en.getType().getSizeY() - 1 ), 255, 0, 0, 255 );
                    SDLGfx.pixelRGBA( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 1, ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl + 20 + 20 * ( en.getType().getSizeY() - 1 ), 255, 0, 0, 255 );
                    SDLGfx.pixelRGBA( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl, ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl + 19 + 20 * ( en.getType().getSizeY() - 1 ), 255, 0, 0, 255 );
                    SDLGfx.pixelRGBA( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 2, ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl + 20 + 20 * ( en.getType().getSizeY() - 1 ), 255, 0, 0, 255 );
                    SDLGfx.pixelRGBA( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl, ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl + 18 + 20 * ( en.getType().getSizeY() - 1 ), 255, 0, 0, 255 );

                    SDLGfx.pixelRGBA( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 20 + 20 * ( en.getType().getSizeX() - 1 ), ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl + 20 + 20 * ( en.getType().getSizeY() - 1 ), 255, 0, 0, 255 );
                    SDLGfx.pixelRGBA( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 19 + 20 * ( en.getType().getSizeX() - 1 ), ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl + 20 + 20 * ( en.getType().getSizeY() - 1 ), 255, 0, 0, 255 );
                    SDLGfx.pixelRGBA( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 20 + 20 * ( en.getType().getSizeX() - 1 ), ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl + 19 + 20 * ( en.getType().getSizeY() - 1 ), 255, 0, 0, 255 );
                    SDLGfx.pixelRGBA( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 18 + 20 * ( en.getType().getSizeX() - 1 ), ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl + 20 + 20 * ( en.getType().getSizeY() - 1 ), 255, 0, 0, 255 );
                    SDLGfx.pixelRGBA( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 20 + 20 * ( en.getType().getSizeX() - 1 ), ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl + 18 + 20 * ( en.getType().getSizeY() - 1 ), 255, 0, 0, 255 );
                }

            }
        }
    }

    /**
     * Drawing enemies on screen and returning which enemies are here, for collision detection by the player.
     */
    Ennemi e1, e2;
    public ArrayList drawEnnemis( SDLSurface framebuffer, int startX, int endX, int startY, int endY, int playerDepl, int playerVerticalDepl, boolean matrix ) throws SDLException {

        // A new list on each call. Only living, non-dying enemies on screen go into it, as
        // collision rectangles.
        ennemisOnScreen = new ArrayList();

        // When the manager's animation counter fires, every mob type's counter advances once.
        // Enemies of one type all read that shared counter.
        if( animCounter.next() ) {
            mobTypes = MobTypeManager.getHandle().getMobTypeList();
            for( int l = 0; l < mobTypes.size(); l++ ) {
                mtype = (MobType)mobTypes.get( l );
                MobTypeManager.getHandle().get( mtype.getId() ).getAnimCounter().next();
            }
        }

        // Sorts enemy from top to bottom, necessary for correct drawing
        ennemisArray = ennemis.toArray();
        // The sorted copy replaces ennemis, so the manager's list object changes every frame. The
        // order comes from EnnemisComparator.
        Arrays.sort(
                   ennemisArray,
                   ennemisComp );
        ennemis = new ArrayList( Arrays.asList(
                ennemisArray ) );

        // loops thru enemies
        for( int i = 0; i < ennemis.size(); i++ ) {
            en = (Ennemi)ennemis.get( i );

            // draws the flashion effect in front of the enemy
            if( en.isFlashionShow() ) {
                // The flashion effect is drawn for every enemy with the flag on, whether on screen
                // or not, offset 15 pixels toward its facing. The flag is turned off on the frame
                // its counter's next() reports true.
                if( en.getDirection() == 1 ) {
                    flashionSprite.moveAnimGif( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl, ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl + 15, 20, 20, 1, 4, en.getDirection() - 1 );
                }
                else if( en.getDirection() == 2 ) {
                    flashionSprite.moveAnimGif( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl, ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl - 15, 20, 20, 1, 4, en.getDirection() - 1 );
                }
                else if( en.getDirection() == 3 ) {
                    flashionSprite.moveAnimGif( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 15, ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl, 20, 20, 1, 4, en.getDirection() - 1 );
                }
                else if( en.getDirection() == 4 ) {
                    flashionSprite.moveAnimGif( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl - 15, ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl, 20, 20, 1, 4, en.getDirection() - 1 );
                }
                if( en.getFlashionCounter().next() ) {
                    en.setFlashionShow( false);
                }
            }

            // only if the enemy is on screen
            if( en.getZoneX() >= startX - 1 && en.getZoneX() <= endX + 1 && // 1 left 1 right because of movements
                en.getZoneY() >= startY - 1 && en.getZoneY() <= endY + 1 ) {
                mt = MobTypeManager.getHandle().get( en.getType().getId() );

                // draws an animated gif if enemy is alive
                if( en.isAlive() && !en.isDying() ) {
                    // Turrets are not drawn until they are in combat.
                    if( en.getType().getType() != MobType.TURRET_MOB || ( en.getType().getType() == MobType.TURRET_MOB && en.isInCombat() ) ) {
                        mt.moveAnimGif( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl, ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl, 20 * en.getType().getSizeX(), 20 * en.getType().getSizeY(), en.getDirection(), 4 );
                    }
                }
                else if( en.isAlive() && en.isDying() ) {
                    // 5 is the dying animation
                    mt.moveAnimGif( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl, ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl, 20 * en.getType().getSizeX(), 20 * en.getType().getSizeY(), 5, 4 );
                }
                else {
                    // Dead enemies stay in the list and are drawn as corpses. Types flagged
                    // isSmokeAfter also get smoke drawn 30 pixels above the corpse.
                    mt.moveAnimGifEnnemiDead( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl, ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl, 20 * en.getType().getSizeX(), 20 * en.getType().getSizeY() );

                    // now smoke comes out the corpse
                    if( en.getType().isSmokeAfter() ) {
                        SpecialEffectManager.getHandle().drawSmoke(
                                framebuffer,
                                ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 10 * ( en.getType().getSizeX() - 1 ),
                                ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl - 30 );
                    }
                }

                // draw SCTs
                // SCT must be drawn very last

                // if enemy is dying, then doesn't do the rest of enemy details
                if( en.isAlive() && en.isDying() ) {
                    // A dying enemy only shows its combat text. It becomes not alive once its
                    // type's shared animation counter reads 3; killEnnemi reset that counter to 0
                    // when the death began.
                    en.getSct().render( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 5, ( en.getZoneY() - startY ) * 20 - playerVerticalDepl );

                    // if animation finished, then enemy can be destroyed
                    if( mt.animCounter.getCounter() == 3 ) {
                        en.setAlive( false);
                    }
                }
                else // still a life form
                if( en.isAlive() ) {
                    // adds the enemy as a collision element for determination of enemies on screen
                    ce = new CollisionElement();
                    // The rectangle covers the whole sprite, 20 pixels per cell of size, at the
                    // current screen position.
                    ce.setRect(
                              new SDLRect(
                            ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl,
                            ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl,
                            20 * en.getType().getSizeX(),
                            20 * en.getType().getSizeY() ) );
                    ce.setLinkedObject(
                                      en );
                    ennemisOnScreen.add(
                                       ce );

                    if( en.getType().isQuestMob() ) {
                        // Item icon 104 is drawn above quest mobs, centred the same way as
                        // projectiles.
                        ItemManager.getHandle().draw(
                                                    104,
                                                    ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 5 + 10 * ( en.getType().getSizeX() - 1 ), ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl - 10 );
                    }

                    // if enemy has dots, then draws a fire on top of head
                    if( en.getDots().size() > 0 ) {
                        // The damage-over-time and stun icons are offset by the type's animation
                        // counter, so the icon changes with the type's animation frame.
                        ItemManager.getHandle().draw(
                                                    29+mt.getAnimCounter().getCounter(),
                                                    ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 5 + 10 * ( en.getType().getSizeX() - 1 ), ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl - 10 );
                    }

                    if( en.isStunned() ) {
                        ItemManager.getHandle().draw(
                                                    11+mt.getAnimCounter().getCounter(),
                                                    ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 5 + 10 * ( en.getType().getSizeX() - 1 ), ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl - 10 );
                    }

                    // sentinel's beams
                    if( en.getType().getType() == MobType.MATRIX_GUARD ) {
                        int posX = ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + 10;
                        int posY = ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl + 10;
                        if( en.getDirection() == 2 ) {
                            en.setSentinelRayMove(
                                                 en.getSentinelRayMove() + 4 );
                            // Subtracting the limit rather than resetting keeps the remainder.
                            // Example: 88 + 4 = 92 becomes 2.
                            if( en.getSentinelRayMove() > 90 ) {
                                en.setSentinelRayMove(
                                        en.getSentinelRayMove() - 90 );
                            }
                            SDLGfx.lineRGBA( framebuffer, posX - en.getSentinelRayMove() / 4, posY - en.getSentinelRayMove(), posX + en.getSentinelRayMove() / 4, posY - en.getSentinelRayMove(), 0, 255, 0, 255 );
                        }
                        if( en.getDirection() == 1 ) {
                            en.setSentinelRayMove(
                                                 en.getSentinelRayMove() + 4 );
                            if( en.getSentinelRayMove() > 90 ) {
                                en.setSentinelRayMove(
                                        en.getSentinelRayMove() - 90 );
                            }
                            SDLGfx.lineRGBA( framebuffer, posX - en.getSentinelRayMove() / 4, posY + en.getSentinelRayMove(), posX + en.getSentinelRayMove() / 4, posY + en.getSentinelRayMove(), 0, 255, 0, 255 );
                        }
                        if( en.getDirection() == 4 ) {
                            en.setSentinelRayMove(
                                                 en.getSentinelRayMove() + 4 );
                            if( en.getSentinelRayMove() > 130 ) {
                                en.setSentinelRayMove(
                                        en.getSentinelRayMove() - 130 );
                            }
                            SDLGfx.lineRGBA( framebuffer, posX - en.getSentinelRayMove(), posY - en.getSentinelRayMove() / 4, posX - en.getSentinelRayMove(), posY + en.getSentinelRayMove() / 4, 0, 255, 0, 255 );
                        }
                        if( en.getDirection() == 3 ) {
                            en.setSentinelRayMove(
                                                 en.getSentinelRayMove() + 4 );
                            if( en.getSentinelRayMove() > 130 ) {
                                en.setSentinelRayMove(
                                        en.getSentinelRayMove() - 130 );
                            }
                            SDLGfx.lineRGBA( framebuffer, posX + en.getSentinelRayMove(), posY - en.getSentinelRayMove() / 4, posX + en.getSentinelRayMove(), posY + en.getSentinelRayMove() / 4, 0, 255, 0, 255 );
                        }
                    }

                    // draws the SCT.
                    en.getSct().render( framebuffer, ( en.getZoneX() - startX ) * 20 + en.getDeplX() - playerDepl + ( 5 + 10 * ( en.getType().getSizeX() - 1 ) ), ( en.getZoneY() - startY ) * 20 + en.getDeplY() - playerVerticalDepl );
                }
            }
        }

        return ennemisOnScreen;
    }

    /**
     * Killing monster.
     * Just sets the flag which says is dying
     * Calls children
     */
    public void killEnnemi( Ennemi en ) {
        // Only the dying flag is set. The enemy stays alive until drawEnnemis sees its death
        // animation end, and in the meantime manageEnnemis skips it unless it is a vehicle.
        en.setDying( true);
        // permet de reinitialiser l'animation aussi
        MobTypeManager.getHandle().get( en.getType().getId() ).getAnimCounter().setCounter( 0);
        // Types with a negative sound id die silently.
        if( en.getType().getSoundId() >= 0 ) {
            SoundManager.getHandle().playSound(
                                              en.getType().getSoundId() );
        }

        // splits into two new enemies
        if( en.getType().getSplitInto() != 0 ) {
            // Splitting adds two enemies of the split type on the same cell, with the same group
            // id, at the end of the list. A split id of 0 means no split.
            this.popEnnemi( en.getType().getSplitInto(), en.getZoneX(), en.getZoneY(), en.getEnnemiGroupId() );
            this.popEnnemi( en.getType().getSplitInto(), en.getZoneX(), en.getZoneY(), en.getEnnemiGroupId() );
        }

    }

    /**
     * Forces pop of an ennemi.
     * Ennemis are spawned by using other enemies.
     */
    public void popEnnemi( int mobId, int zoneX, int zoneY, int ennemiGroupId ) {

        // Reassigns the shared en field, so code reading the field afterwards sees the new enemy.
        // killEnnemi uses its own parameter, so it is unaffected.
        en = new Ennemi();
        // The mob type is looked up by its id converted to a string.
        en.setType(
                  MobTypeManager.getHandle().getMobType(
                "" + mobId ) );

        en.setDeplX( 0 );
        en.setDeplY( 0 );
        en.setLife(
                  en.getType().getLife() );
        en.setZoneX(
                   zoneX );
        en.setZoneY(
                   zoneY );
        en.setWeaponId(
                      en.getType().getWeaponId() );
        en.setEnnemiGroupId(
                           ennemiGroupId );

        // The hit counter length comes from the weapon's speed and the move counter from the
        // type's speed. Together they pace shooting and walking.
        en.setHitCounter( new Counter(
                WeaponManager.getHandle().getWeapon( en.getWeaponId() ).getSpeed() ) );
        en.setMoveCounter( new Counter(
                en.getType().getSpeed() ) );

        // Only weapons with a salvo count above 0 get a salvo counter; shotOnce reads isDoesSalve
        // to decide which counter to use.
        if( WeaponManager.getHandle().getWeapon( en.getWeaponId() ).getSalveNum() > 0 ) {
            en.setDoesSalve( true);
            en.setSalveNumCounter( new Counter(
                    WeaponManager.getHandle().getWeapon( en.getWeaponId() ).getSalveNum() ) );
        }

        this.addEnnemi(
                      en );

    }

    SDLRect testRect;
    /**
     * Checks if a rectangle collides with one of the given collision elements.
     */
    public CollisionElement checkCollision( int x, int y, int width, int height, ArrayList testArray, boolean isShoot ) {
        // testRect and ce are fields reused on every call.
        testRect = new SDLRect(
                x,
                y,
                width,
                height );
        // Returns the first colliding element in list order, or null when none collides or the
        // list is empty.
        for( int col = 0; col < testArray.size(); col++ ) {
            ce = (CollisionElement)testArray.get( col );
            if( !isShoot ) {
                if( ce.isCollision( testRect ) ) {
                    return ce;
                }
            }
            else {
                // With isShoot true, elements flagged as shoot-over are ignored, so projectiles
                // pass them.
                if( !ce.isShootOver() && ce.isCollision( testRect ) ) {
                    return ce;
                }
            }
        }
        return null;
    }

    /**
     * Raw Comparator; every element sorted has to be an Ennemi, or the cast throws
     * ClassCastException.
     */
    class EnnemisComparator
        implements Comparator {

        public EnnemisComparator() {
        }

        /**
         * Dead enemies sort first and are drawn underneath. Living ones sort by zoneY, then by
         * deplY, so sprites lower on screen are painted later and overlap the ones above. Equal
         * positions return 0.
         */
        public int compare( Object o1, Object o2 ) {
            // e1 and e2 are fields reused on each comparison.
            e1 = (Ennemi)o1;
            e2 = (Ennemi)o2;
            if( !e1.isAlive() && e2.isAlive() ) {
                return -1;
            }
            if( e1.isAlive() && !e2.isAlive() ) {
                return 1;
            }
            if( e1.getZoneY() > e2.getZoneY() ) {
                return 1;
            }
            else if( e1.getZoneY() ==
                     e2.getZoneY() ) {
                if( e1.getDeplY() > e2.getDeplY() ) {
                    return 1;
                }
                else if( e1.getDeplY() == e2.getDeplY() ) {
                    return 0;
                }
                else {
                    return -1;
                }
            }
            else {
                return -1;
            }
        }
    }

    /**
     * Meaningful after manageEnnemis, for the frame it just processed; the next manageEnnemis call
     * resets it.
     */
    public boolean isMatrixSeen() {
        return matrixSeen;
    }

    public void setMatrixSeen( boolean matrixSeen ) {
        this.matrixSeen = matrixSeen;
    }

    public boolean isMatrixHit() {
        return matrixHit;
    }

    public void setMatrixHit( boolean matrixHit ) {
        this.matrixHit = matrixHit;
    }

    /**
     * A new list is made on each manageEnnemis call, so this returns only the current frame's
     * beams.
     */
    public ArrayList getLightnings() {
        return lightnings;
    }

    public void setLightnings( ArrayList lightnings ) {
        this.lightnings = lightnings;
    }

    /**
     * True when any enemy entered combat during the last manageEnnemis call, whether by proximity
     * or by spreading.
     */
    public boolean isGotAgro() {
        return gotAgro;
    }

    public void setGotAgro( boolean gotAgro ) {
        this.gotAgro = gotAgro;
    }

    /**
     * Scratch fields for shotOnce and the teleport routines, overwritten on every use.
     */
    int enPosX, enPosY;
    int distXPixel, distYPixel;
    MovingObjets shoot, shoot2, shoot3, shoot4, shoot5, shoot6, shoot7, shoot8;
    int deplX, deplY;

    Dot dot;
    int dotDmg;
    boolean dotTick;
    public boolean areThereEnnemisFromGroupAlive( int groupId ) {

        // Group 0 means no group and always answers false.
        if( groupId == 0 ) {
            return false;
        }

        for( int i = 0; i < ennemis.size(); i++ ) {
            en = (Ennemi)ennemis.get( i );
            // Dying enemies still count, because they report isAlive() until their death animation
            // ends; corpses do not.
            if( en.isAlive() && en.getEnnemiGroupId() == groupId ) {
                return true;
            }
        }
        return false;
    }
}
