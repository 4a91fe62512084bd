/*
 * Runs a tile-based tactics screen on SDL: it loads a level from XML into a grid of cells, places
 * a two-member team at the level's entry cell, then loops forever. Each pass reads input, works
 * out which cells the team can see, and draws ground, team, foreground blocks and overlays into an
 * offscreen 640x480 surface, then copies that surface to the screen. Everything shares the zone
 * grid (indexed [row][column]), visibilityZone, the viewport offsets, the mouse fields and the
 * selection and destination fields. A mouse-down in manageKeys becomes a cell and goes to
 * mouseClickedOnZone, which selects a member, sets a destination, or confirms one through
 * moveTeamMember. moveTeamMember animates the move in its own draw loop. init must run before
 * runBattle, because createZone and every draw use the framebuffer and the loaded sprites.
 */
package tol.tarmakWars;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sdljava.SDLException;
import sdljava.SDLMain;
import sdljava.event.SDLEvent;
import sdljava.event.SDLKeyboardEvent;
import sdljava.event.SDLMouseButtonEvent;
import sdljava.event.SDLMouseMotionEvent;
import sdljava.image.SDLImage;
import sdljava.video.SDLRect;
import sdljava.video.SDLSurface;
import sdljava.video.SDLVideo;

import sdljavax.gfx.SDLGfx;

import tol.tarmak.gui.TarmakButton;
import tol.tarmak.gui.TarmakGUI;
import tol.utils.PlayerLookManager;
import tol.utils.Sprite;
import tol.utils.TarmakLogger;
import tol.utils.TarmakZoneCell;
import tol.utils.TextGenerator;
import tol.utils.ZoneSprites;

/**
 * The Tarmak Wars main class
 */
public class TarmakWars extends TarmakGUI {

  // SDL stuff
  SDLSurface videoSurface;
  /**
   * Every draw goes into this surface first and is blitted to videoSurface once per frame, so a
   * half-drawn frame is never shown.
   */
  SDLSurface framebuffer;
  // Zone
  TarmakZoneCell[][] zone;

  /**
   * Indexed [row][column] like zone; true means the cell's ground and blocks are drawn this frame.
   */
  boolean[][] visibilityZone;

  /**
   * Set by createZone from the level's width and height attributes; every grid index must stay in
   * [0, zoneWidth) and [0, zoneHeight).
   */
  int zoneWidth, zoneHeight;
  //viewport control
  int currentZonePos = 0;
  /**
   * Top row of the viewport, as currentZonePos is its left column: screen cell (ii, jj) shows
   * zone[jj + currentVerticalZonePos][ii + currentZonePos].
   */
  int currentVerticalZonePos = 0;
  /**
   * Zone cell under the mouse pointer, clamped to the last column and row by manageKeys.
   */
  int currentX, currentY;

  /**
   * Cell under the pointer; drawInfoBlocksAndGround gives it a yellow outline.
   */
  TarmakZoneCell currentCell;
  /**
   * Raw list holding TWPlayer objects; every read casts back to TWPlayer.
   */
  ArrayList team = new ArrayList();

  /**
   * Initialize the whole application<br>
   */
  public void init() throws SDLException {
    // SDL must be initialised before any of the video calls below.
    SDLMain.init( 65535L );
    SDLVideo.wmSetCaption( "Tarmak Wars", "Tarmak Wars" );
    // With 20-pixel cells the 640x480 window holds 32 columns and 24 rows; the draw loops use 32
    // by 20, which leaves the bottom 80 pixels for the status panel and the button. The
    // framebuffer below gets the same size and flags, so one blit copies a whole frame.
    videoSurface = SDLVideo.setVideoMode( 640, 480, 0,
        1610612993L );
    framebuffer = SDLVideo.createRGBSurface( 1610612993L, 640, 480,
        32, 0, 0, 0, 0 );
    //key delay
    SDLEvent.enableKeyRepeat( 100, 100 );

    // now loading sprites
    ZoneSprites.getHandle().initializeFramebuffer( framebuffer );
    // Sprites load only after ZoneSprites has been given the framebuffer they are drawn into.
    ZoneSprites.getHandle().load();
    PlayerLookManager.getHandle().load( framebuffer );
    // The id string is what clickGUI returns and what mouseClickedOnZone compares; the button sits
    // at 580,450, inside the bottom panel below the 20 map rows.
    TarmakButton nextTurnButton = new TarmakButton( "BUTTON_NEXT_TURN",
        "Next Turn", 580, 450, 50, 20 );
    add( nextTurnButton );
  }

  /**
   * Raised by finishTurn each time the next-turn button is clicked.
   */
  int turn = 0;

  /**
   * Run the Tarmak Wars<br>
   */
  public void runBattle() throws SDLException {
    // createZone must come first: it allocates zone and visibilityZone, sets the zone size and
    // fills the team that the loop reads.
    createZone();
    popTeam();
    // Never leaves on its own; the program ends through System.exit in manageKeys or after a level
    // loading error.
    while ( true ) {
      // Cells that are not visible are never drawn, so they keep this fill value for the frame.
      framebuffer.fillRect( 0 );
      //key management
      manageKeys();
      // Runs before both zone passes because each of them skips cells whose visibility flag is
      // false.
      computeVisibility();
      // drawing the zone the first time (blocks and ground)
      drawBlocksAndGround();
      // team drawing
      drawTeam();
      // drawing the zone a second time  (blocks only)
      drawForegroundBlocks();
      // other things to be drawn
      drawInfoBlocksAndGround();
      // Drawn after the zone layers, so the button appears above the map.
      renderGUI( framebuffer, mouseX, mouseY );
      framebuffer.blitSurface( videoSurface );
      videoSurface.flip();
      // Caps the loop's speed with a fixed sleep after each flip.
      limitSpeed();
    }
  }

  /**
   * Rebuilt every frame from every member's position and facing. A cell is visible if any member
   * lights it. The facing codes match moveTeamMember: 1 is down, 2 is up, 3 is right, 4 is left.
   * Only visible cells get ground and block sprites.
   */
  void computeVisibility() {
    //resetting
    for ( int ii = 0; ii < zoneWidth; ii++ ) {
      // Loops go column then row, but the array is indexed [row][column].
      for ( int jj = 0; jj < zoneHeight; jj++ ) {
        visibilityZone[ jj ][ ii ] = false;
      }
    }

    // Flags from earlier members stay set unless a later cone clears them at a blocking cell.
    for ( int i = 0; i < team.size(); i++ ) {
      TWPlayer teamMember = ( TWPlayer ) team.get( i );
      // Facing up: the three columns around the member are walked upward. Once a blocking cell is
      // met, cells keep being marked while they still block, so a thick wall is fully shown. The
      // first open cell beyond it is unmarked and stops the column. Example: member at row 10,
      // blocks at rows 7 and 6, ground at 5 gives rows 10 to 6 visible, 5 not.
      if ( teamMember.getDirection() == 2 ) {
        //vertical
        //up
        for ( int h = teamMember.getPosX() - 1;
            h <= teamMember.getPosX() + 1; h++ ) {
          if ( h >= 0 && h < zoneWidth ) {
            boolean isSightOnWall = false;
            for ( int v = teamMember.getPosY(); v >= 0; v-- ) {
              visibilityZone[ v ][ h ] = true;
              if ( !isSightOnWall && isSightBlockingCell( zone[ v ][ h ] ) ) {
                isSightOnWall = true;
              }
              if ( isSightOnWall && !isSightBlockingCell( zone[ v ][ h ] ) ) {
                visibilityZone[ v ][ h ] = false;
                break;
              }
            }
          }
        }
        // left
        int decreaseCounter = 1;
        // Left cone: each column further left starts one row higher, and it climbs only while the
        // cell one row down and one column right is visible, so the cone widens and follows walls.
        // Example: a member at (10,10) starts column 9 at row 9 and column 8 at row 8. v + 1 never
        // exceeds the member's row, so the lookup stays in range.
        for ( int h = teamMember.getPosX() - 1; h >= 0; h-- ) {
          boolean isSightOnWall = false;
          for ( int v = teamMember.getPosY() - decreaseCounter;
              ( v >= 0 && visibilityZone[ v + 1 ][ h + 1 ] ); v-- ) { //down to up
            visibilityZone[ v ][ h ] = true;
            if ( !isSightOnWall && isSightBlockingCell( zone[ v ][ h ] ) ) {
              isSightOnWall = true;
            }
            if ( isSightOnWall && !isSightBlockingCell( zone[ v ][ h ] ) ) {
              visibilityZone[ v ][ h ] = false;
              break;
            }
          }
          decreaseCounter++;
        }
        // right
        decreaseCounter = 1;
        // Mirror of the left cone; each step needs the cell one row down and one column left to be
        // visible.
        for ( int h = teamMember.getPosX() + 1; h < zoneWidth; h++ ) {
          boolean isSightOnWall = false;
          for ( int v = teamMember.getPosY() - decreaseCounter;
              ( v >= 0 && visibilityZone[ v + 1 ][ h - 1 ] ); v-- ) { //down to up
            visibilityZone[ v ][ h ] = true;
            if ( !isSightOnWall && isSightBlockingCell( zone[ v ][ h ] ) ) {
              isSightOnWall = true;
            }
            if ( isSightOnWall && !isSightBlockingCell( zone[ v ][ h ] ) ) {
              visibilityZone[ v ][ h ] = false;
              break;
            }
          }
          decreaseCounter++;
        }
      }
      // Facing down: the three central columns are walked downward, and each stops at the first
      // blocking cell, which stays visible. The side cones below start one row lower per column
      // and need the diagonal cell above toward the member to be visible. In those cones a
      // blocking cell is unmarked and ends its column.
      if ( teamMember.getDirection() == 1 ) {
        //vertical
        //down
        for ( int h = teamMember.getPosX() - 1;
            h <= teamMember.getPosX() + 1; h++ ) {
          if ( h >= 0 && h < zoneWidth ) {
            for ( int v = teamMember.getPosY(); v < zoneHeight; v++ ) {
              visibilityZone[ v ][ h ] = true;
              if ( isSightBlockingCell( zone[ v ][ h ] ) ) {
                break;
              }
            }
          }
        }
        // left
        int decreaseCounter = 1;
        for ( int h = teamMember.getPosX() - 1; h >= 0; h-- ) {
          for ( int v = teamMember.getPosY() + decreaseCounter;
              v < zoneHeight
                  && visibilityZone[ v - 1 ][ h + 1 ]; v++ ) { //up to down
            visibilityZone[ v ][ h ] = true;
            if ( isSightBlockingCell( zone[ v ][ h ] ) ) {
              visibilityZone[ v ][ h ] = false;
              break;
            }
          }
          decreaseCounter++;
        }
        // right
        decreaseCounter = 1;
        for ( int h = teamMember.getPosX() + 1; h < zoneWidth; h++ ) {
          for ( int v = teamMember.getPosY() + decreaseCounter;
              v < zoneHeight
                  && visibilityZone[ v - 1 ][ h - 1 ]; v++ ) { //up to down
            visibilityZone[ v ][ h ] = true;
            if ( isSightBlockingCell( zone[ v ][ h ] ) ) {
              visibilityZone[ v ][ h ] = false;
              break;
            }
          }
          decreaseCounter++;
        }
      }
      // HORIZONTAL LOOK
      if ( teamMember.getDirection() == 3 || teamMember.getDirection() == 4 ) {
        // step is the column step of the look: 1 facing right, -1 facing left
        int step = teamMember.getDirection() == 3 ? 1 : -1;
        //horizontal
        //right or left
        for ( int v = teamMember.getPosY() - 1;
            v <= teamMember.getPosY() + 1; v++ ) {
          // Rows outside the zone are skipped; h then walks by step from the member's column until
          // it reaches the zone edge or a blocking cell, which is included.
          if ( v >= 0 && v < zoneHeight ) {

            boolean isSightOnWall = false;
            for ( int h = teamMember.getPosX(); h >= 0 && h < zoneWidth; h += step ) {
              visibilityZone[ v ][ h ] = true;
              if ( isSightBlockingCell( zone[ v ][ h ] ) ) {
                break;
              }
            }

          }
        }
        // up
        int decreaseCounter = 1;
        // Upper cone for a sideways look: each row above starts decreaseCounter columns further
        // along step, and it continues only while the cell one row down and one column back toward
        // the member is visible. Example: facing right at (10,10), row 9 starts at column 11 and
        // needs [10][10]; row 8 starts at column 12 and needs [9][11].
        for ( int v = teamMember.getPosY() - 1; v >= 0; v-- ) {
          for ( int h = teamMember.getPosX() + decreaseCounter * step;
              h >= 0 && h < zoneWidth
                  && visibilityZone[ v + 1 ][ h - step ]; h += step ) {
            visibilityZone[ v ][ h ] = true;
            if ( isSightBlockingCell( zone[ v ][ h ] ) ) {
              visibilityZone[ v ][ h ] = false;
              break;
            }
          }
          decreaseCounter++;
        }
        // down
        decreaseCounter = 1;
        // Lower cone, mirrored: each row below needs the cell one row up and one step back to be
        // visible.
        for ( int v = teamMember.getPosY() + 1; v < zoneHeight; v++ ) {
          for ( int h = teamMember.getPosX() + decreaseCounter * step;
              h >= 0 && h < zoneWidth
                  && visibilityZone[ v - 1 ][ h - step ]; h += step ) {
            visibilityZone[ v ][ h ] = true;
            if ( isSightBlockingCell( zone[ v ][ h ] ) ) {
              visibilityZone[ v ][ h ] = false;
              break;
            }
          }
          decreaseCounter++;
        }
      }
    }
  }

  /**
   * Sight is blocked only by a block cell that is not walkable, not shoot-over, shown, and not
   * disabled; ground and every other cell let sight through.
   */
  private boolean isSightBlockingCell( TarmakZoneCell cell ) {
    if ( cell.getType() == TarmakZoneCell.BLOCK
        && !cell.isWalkableBlock() && !cell.isShootOver()
        && cell.isBlockShow() && !cell.isDisabled() ) {
      return true;
    }
    return false;
  }

  /**
   * DRawing the team<br>
   */
  void drawTeam() throws SDLException {
    // Scans the 32x20 viewport, clipped at the zone edge, and checks every team member for each
    // screen cell, so the cost is cells times members.
    for ( int ii = 0; ii < 32 && ii + currentZonePos < zoneWidth; ii++ ) {
      for ( int jj = 0; jj < 20 && jj + currentVerticalZonePos < zoneHeight;
            jj++ ) {
        for ( int i = 0; i < team.size(); i++ ) {
          TWPlayer teamMember = ( TWPlayer ) team.get( i );
          if ( teamMember.getPosX() == ii + currentZonePos
              && teamMember.getPosY() == jj + currentVerticalZonePos ) {
            // Every member uses the same look. It is drawn at the cell's pixel corner plus the
            // deplX/deplY offset, which moveTeamMember advances 2 pixels per frame during a move.
            Sprite playerSprite =
                PlayerLookManager.getHandle().getLook( false );
            playerSprite.moveAnimGif( framebuffer, ( ii * 20 ) + teamMember.getDeplX(),
                ( jj * 20 ) + teamMember.getDeplY(), 20, 20, teamMember.getDirection(), 4 );
            // Only the selected member, matched by reference, gets the blue outline and the status
            // panel in the bottom 80 pixels (face at y 404).
            if ( selectedTeamMember == teamMember ) {
              //surrounding the selectedteam member
              surroundTile( ii * 20, jj * 20, 0, 0, 255 );
              // display status
              teamMember.getFace().blitSurface( framebuffer,
                  new SDLRect( 4, 4 + 400 ) );
              // Name at y 448 and remaining moves at y 460, under the face.
              TextGenerator.getHandle().drawText( framebuffer,
                  teamMember.getName(), 4, 444 + 4, TextGenerator.COLOR_WHITE );
              TextGenerator.getHandle().drawText( framebuffer,
                  "Action : " + teamMember.getCurrentDepl(),
                  4, 444 + 16, TextGenerator.COLOR_WHITE );
            }
          }
        }
      }
    }
  }

  /**
   * Second block pass over the team: only shown, visible blocks marked foreground are redrawn on
   * layer 2, so they cover any member sprite drawn in their cell.
   */
  void drawForegroundBlocks() throws SDLException {
    for ( int ii = 0; ii < 32 && ii + currentZonePos < zoneWidth; ii++ ) {
      for ( int jj = 0; jj < 20 && jj + currentVerticalZonePos < zoneHeight;
            jj++ ) {
        if ( zone[ jj + currentVerticalZonePos ][ ii + currentZonePos ]
            .getType() == TarmakZoneCell.BLOCK && zone[ jj +
            currentVerticalZonePos ][ ii + currentZonePos ].isBlockShow() &&
            zone[ jj + currentVerticalZonePos ][ ii + currentZonePos 
            ].isForeground()
            && visibilityZone[ jj + currentVerticalZonePos ][ ii +
                currentZonePos ] ) {
          ZoneSprites.getHandle().draw( framebuffer,
              zone[ jj + currentVerticalZonePos ][ ii + currentZonePos
              ].getBlockId(),
              2, ii * 20, jj * 20 );
        }

      }
    }

  }

  /*
   * Drawing parts of the floor : blocks & ground
   *
   */
  void drawBlocksAndGround() throws SDLException {
    // Ground goes on layer 1 only for visible cells with an id above -1; a negative id leaves the
    // cell with the cleared fill.
    for ( int ii = 0; ii < 32 && ii + currentZonePos < zoneWidth; ii++ ) {
      for ( int jj = 0; jj < 20 && jj + currentVerticalZonePos < zoneHeight;
            jj++ ) {
        if ( zone[ jj + currentVerticalZonePos ][ ii + currentZonePos
            ].getId() >
            -1
            && visibilityZone[ jj + currentVerticalZonePos ][ ii +
                currentZonePos ] ) {
          //background images
          ZoneSprites.getHandle().draw( framebuffer, zone[ jj +
              currentVerticalZonePos ][ ii +
              currentZonePos ].getId(),
              1, ii * 20, jj * 20 );
        }
        // Every shown, visible block is drawn here, foreground ones included; drawForegroundBlocks
        // later paints those again over the team.
        if ( zone[ jj + currentVerticalZonePos ][ ii + currentZonePos
            ].getType() == TarmakZoneCell.BLOCK
            && zone[ jj +
            currentVerticalZonePos ][ ii +
            currentZonePos ].isBlockShow()
            && visibilityZone[ jj + currentVerticalZonePos ][ ii +
                currentZonePos ] ) {
          // drawing block
          ZoneSprites.getHandle().draw( framebuffer,
              zone[ jj + currentVerticalZonePos ][ ii + currentZonePos ]
              .getBlockId(),
              2, ii * 20, jj * 20 );
        }
      }
    }

    // Advances the zone sprite animation once per call; moveTeamMember calls this method every
    // frame too, so the animation keeps running during moves.
    ZoneSprites.getHandle().nextAnim();
  }

  /**
   * First pass: for the selected member, every cell at Manhattan distance from 1 to currentDepl
   * that is ground or a walkable block gets a grey outline and its distance. Only the target
   * cell's type is checked, not the cells between. Example: member at (5,5) with currentDepl 3
   * marks (7,6) and (8,5) with "3" but not (8,6), whose distance is 4.
   */
  void drawInfoBlocksAndGround() throws SDLException {
    for ( int ii = 0; ii < 32 && ii + currentZonePos < zoneWidth; ii++ ) {
      for ( int jj = 0; jj < 20 && jj + currentVerticalZonePos < zoneHeight;
            jj++ ) {
        if ( selectedTeamMember != null ) {
          int diff = Math.abs( selectedTeamMember.getPosX() -
              ( ii + currentZonePos ) ) +
              Math.abs( selectedTeamMember.getPosY() -
                  ( jj + currentVerticalZonePos ) );
          if ( ( ii + currentZonePos >= selectedTeamMember.getPosX() -
              selectedTeamMember.getCurrentDepl()
              && ii + currentZonePos <= selectedTeamMember.getPosX() +
              selectedTeamMember.getCurrentDepl()
              && ( jj + currentVerticalZonePos >= selectedTeamMember.getPosY() -
              selectedTeamMember.getCurrentDepl()
              && ( jj + currentVerticalZonePos <= selectedTeamMember.getPosY() +
              selectedTeamMember.getCurrentDepl() ) )
              && ( diff <= selectedTeamMember.getCurrentDepl() ) )
              && diff > 0
              && ( zone[ jj + currentVerticalZonePos ][ ii + currentZonePos
              ].getType() == TarmakZoneCell.GROUND ||
              zone[ jj + currentVerticalZonePos ][ ii + currentZonePos
              ].isWalkableBlock() ) ) {
            SDLGfx.rectangleRGBA( framebuffer, ii * 20, jj * 20,
                ( ii * 20 ) + 20, ( jj * 20 ) + 20,
                175, 175, 175, 255 );
            TextGenerator.getHandle().drawText( framebuffer,
                "" + diff, ( ii * 20 ) + 4,
                ( jj * 20 ) + 4, TextGenerator.COLOR_LIGHT_GREY );
          }

        }
      }
    }
    // Separate second pass, so the red destination frame and the yellow pointer outline are drawn
    // over the grey ones.
    for ( int ii = 0; ii < 32 && ii + currentZonePos < zoneWidth; ii++ ) {
      for ( int jj = 0; jj < 20 && jj + currentVerticalZonePos < zoneHeight;
            jj++ ) {
        /*
         * begin of lasts informations
         */
        // red frame when user wants to move of a selected team member
        if ( selectedTeamMember != null && ( selectedTeamMemberDestinationX ==
            ii + currentZonePos ) && ( selectedTeamMemberDestinationY ==
            jj + currentVerticalZonePos ) ) {
          SDLGfx.rectangleRGBA( framebuffer, ii * 20, jj * 20, ( ii * 20 ) + 20,
              ( jj * 20 ) + 20, 255, 0, 0, 255 );
        }
        // surrounding yellow tile
        if ( currentCell == zone[ jj + currentVerticalZonePos ][ ii +
            currentZonePos ] ) {
          surroundTile( ii * 20, jj * 20, 255, 255, 0 );
        }

      }
    }
  }

  /**
   * -1 in both means no destination is pending; the two are always set or cleared together.
   */
  int selectedTeamMemberDestinationX = -1;
  int selectedTeamMemberDestinationY = -1;

  /**
   * Managing the clic on the zone<br>
   */
  void mouseClickedOnZone() throws SDLException {
    // 1. warning if the clic was over a team member
    for ( int i = 0; i < team.size(); i++ ) {
      // Step 1: a click on any member's cell selects it and ends handling, so clicking the
      // selected member again changes nothing.
      TWPlayer teamMember = ( TWPlayer ) team.get( i );
      if ( teamMember.getPosX() == currentSelectionX &&
          teamMember.getPosY() == currentSelectionY ) {
        // A click on another member selects it and drops the pending destination of the last one.
        if ( selectedTeamMember != teamMember ) {
          selectedTeamMemberDestinationX = -1;
          selectedTeamMemberDestinationY = -1;
        }
        selectedTeamMember = teamMember;
        return;
      }
    }

    // 2. warning if it's a move order for the selected team member
    //first move order
    if ( selectedTeamMember != null && selectedTeamMemberDestinationX == -1 ) {
      // Step 2: with no destination pending, a cell within Manhattan distance currentDepl becomes
      // the destination. An out-of-range click drops through the next block, whose test needs a
      // pending destination, and reaches the GUI check.
      int diff = Math.abs( selectedTeamMember.getPosX() - currentSelectionX ) +
          Math.abs( selectedTeamMember.getPosY() - currentSelectionY );
      if ( diff <= selectedTeamMember.getCurrentDepl() ) {
        selectedTeamMemberDestinationX = currentSelectionX;
        selectedTeamMemberDestinationY = currentSelectionY;
        return;
      }
    }
    // already ordered  to move
    if ( selectedTeamMember != null && ( selectedTeamMemberDestinationX != -1 ) &&
        ( selectedTeamMemberDestinationY != -1 ) ) {
      // confirm
      if ( currentSelectionX == selectedTeamMemberDestinationX &&
          currentSelectionY == selectedTeamMemberDestinationY ) {
        // A second click on the pending destination carries out the move, then clears it.
        moveTeamMember( selectedTeamMemberDestinationX,
            selectedTeamMemberDestinationY );
        selectedTeamMemberDestinationX = -1;
        selectedTeamMemberDestinationY = -1;
        return;
      }
      //cancel move first
      selectedTeamMemberDestinationX = -1;
      // A click elsewhere drops the old destination; the same distance test then sets a new one.
      // If the cell is too far, handling falls through to the GUI check and deselection.
      selectedTeamMemberDestinationY = -1;
      //re-warning that it's a move order
      int diff = Math.abs( selectedTeamMember.getPosX() - currentSelectionX ) +
          Math.abs( selectedTeamMember.getPosY() - currentSelectionY );
      if ( diff <= selectedTeamMember.getCurrentDepl() ) {
        //re-warning the move
        selectedTeamMemberDestinationX = currentSelectionX;
        selectedTeamMemberDestinationY = currentSelectionY;
        return;
      }
    }

    //testing if it's a GUI struct
    //updating the global mouse condition
    String clickedInterfacePart = clickGUI( mouseX, mouseY );
    // Uses the pixel position from the last motion event, not from this button event. Any click
    // that gets this far, including a next-turn click, deselects the member afterwards.
    if ( "BUTTON_NEXT_TURN".equals( clickedInterfacePart ) ) {
      finishTurn();
    }

    // otherwise we unselect the selected team guy
    selectedTeamMember = null;
  }

  /**
   * Resets each member's remaining moves to its full move allowance for the new turn.
   */
  void finishTurn() {
    for ( int i = 0; i < team.size(); i++ ) {
      TWPlayer teamMember = ( TWPlayer ) team.get( i );
      teamMember.setCurrentDepl( teamMember.getDepl() );
    }
    turn++;
  }

  /**
   * Walks the selected member one cell per pass toward the destination. Each pass tests right,
   * left, down and up in that order, and the last test that passes sets the direction, so vertical
   * steps win over horizontal ones. Example: with the destination below-right and both cells open,
   * the member moves down first. Every step cuts the distance by one, so it takes at most the
   * distance, which click handling limits to currentDepl.
   */
  void moveTeamMember( int destX, int destY ) throws SDLException {
    int trys = 0;
    while ( selectedTeamMember.getPosX() != destX ||
        selectedTeamMember.getPosY() != destY ) {
      // Stays -1 when no neighbour toward the destination can be entered on this pass.
      int moveDirection = -1; // none can be equal to 0
      if ( selectedTeamMember.getPosX() < destX &&
          ( zone[ selectedTeamMember.getPosY() ][ selectedTeamMember.getPosX() +
          1 ].getType() == TarmakZoneCell.GROUND ||
          zone[ selectedTeamMember.getPosY() ][ selectedTeamMember.getPosX() +
          1 ].isWalkableBlock() ) ) {
        moveDirection = 3; //right
        selectedTeamMember.setDirection( 3 ); //right
      }
      if ( selectedTeamMember.getPosX() > destX &&
          ( zone[ selectedTeamMember.getPosY() ][ selectedTeamMember.getPosX() -
          1 ].getType() == TarmakZoneCell.GROUND ||
          zone[ selectedTeamMember.getPosY() ][ selectedTeamMember.getPosX() -
          1 ].isWalkableBlock() ) ) {
        moveDirection = 4; // left
        selectedTeamMember.setDirection( 4 ); // left
      }
      if ( selectedTeamMember.getPosY() < destY &&
          ( zone[ selectedTeamMember.getPosY() + 1 ][ selectedTeamMember.getPosX()
          ].getType() ==
          1 ||
          zone[ selectedTeamMember.getPosY() + 1 ][ selectedTeamMember.getPosX()
          ].isWalkableBlock() ) ) {
        moveDirection = 1; // 1 down
        selectedTeamMember.setDirection( 1 );
      }
      if ( selectedTeamMember.getPosY() > destY &&
          ( zone[ selectedTeamMember.getPosY() - 1 ][ selectedTeamMember.getPosX()
          ].getType() ==
          1 ||
          zone[ selectedTeamMember.getPosY() - 1 ][selectedTeamMember.getPosX()
          ].isWalkableBlock() ) ) {
        moveDirection = 2;  // 2 up
        selectedTeamMember.setDirection( 2 );
      }

      // Passes count whether or not the member moved; after 50 the method returns and the member
      // stays wherever it got to.
      trys++;
      // too long trys?
      if ( trys > 50 ) {
        return;
      }

      // Ten frames of 2 pixels move the sprite exactly one 20-pixel cell before its cell position
      // changes.
      if ( moveDirection != -1 ) {
        int moveCounter = 0;
        while ( moveCounter < 10 ) {
          if ( moveDirection == 3 ) { // 3 is right
            selectedTeamMember.setDeplX(
                selectedTeamMember.getDeplX() + 2 );
          }
          if ( moveDirection == 4 ) { // 4 is left
            selectedTeamMember.setDeplX(
                selectedTeamMember.getDeplX() - 2 );
          }
          if ( moveDirection == 1 ) { //  1 down
            selectedTeamMember.setDeplY(
                selectedTeamMember.getDeplY() + 2 );
          }
          if ( moveDirection == 2 ) { // 2 up
            selectedTeamMember.setDeplY(
                selectedTeamMember.getDeplY() - 2 );
          }

          //redrawing ...
          computeVisibility();
          // Draws its own frames without clearing the framebuffer, drawing overlays or the GUI, or
          // polling input, so the main loop waits until the move ends.
          drawBlocksAndGround();
          drawTeam();
          drawForegroundBlocks();
          framebuffer.blitSurface( videoSurface );
          videoSurface.flip();
          limitSpeed();
          moveCounter++;
          // only moving once every two boucles
          if ( moveCounter % 2 == 0 ) {
            // Advances the shared look's animation on every second frame, five times per cell.
            PlayerLookManager.getHandle().getLook( false
                ).getAnimCounter().next();
          }
        }
        // reseting the position and stuff
        selectedTeamMember.setCurrentDepl(
            selectedTeamMember.getCurrentDepl() - 1 );
        // Offsets return to 0 as the cell position changes, so the sprite lands exactly on the new
        // cell.
        selectedTeamMember.setDeplX( 0 );
        selectedTeamMember.setDeplY( 0 );
        if ( moveDirection == 3 ) { // 3 right
          selectedTeamMember.setPosX(
              selectedTeamMember.getPosX() + 1 );
        }
        if ( moveDirection == 4 ) { // 4 left
          selectedTeamMember.setPosX(
              selectedTeamMember.getPosX() - 1 );
        }
        if ( moveDirection == 1 ) { // 1 down
          selectedTeamMember.setPosY(
              selectedTeamMember.getPosY() + 1 );
        }
        if ( moveDirection == 2 ) {// 2 up
          selectedTeamMember.setPosY(
              selectedTeamMember.getPosY() - 1 );
        }
      }
    }
  }

  /**
   * Null means nothing is selected; drawing and click handling compare it by reference.
   */
  TWPlayer selectedTeamMember = null;

  SDLEvent event;
  SDLKeyboardEvent keyboardEvent;
  /**
   * Cleared at the start of every manageKeys call, so the view scrolls only on frames that
   * received a key-down; the key repeat set in init supplies those while a key is held.
   */
  boolean keyLeftPressed,
      keyRightPressed,
      keyUpPressed,
      keyDownPressed;
  SDLMouseMotionEvent mouseEvent;
  SDLMouseButtonEvent mouseButtonEvent;
  int mouseZoneX, mouseZoneY;
  int mouseClickZoneX, mouseClickZoneY;
  boolean mouseClicked;
  /**
   * Zone cell of the last mouse-down, clamped like currentX and currentY; mouseClickedOnZone reads
   * it.
   */
  int currentSelectionX, currentSelectionY;
  /**
   * Raw pixel position of the last motion event, used for GUI drawing and button hits.
   */
  int mouseX;
  int mouseY;

  /**
   * Drains every pending event each frame, then scrolls the viewport at most one cell per
   * direction. A key-up only cancels a key-down that arrived in the same frame.
   */
  void manageKeys() throws SDLException {
    event = SDLEvent.pollEvent();
    keyLeftPressed = false;
    keyRightPressed = false;
    keyUpPressed = false;
    keyDownPressed = false;
    mouseClicked = false;
    while ( event != null ) {
      switch ( event.getType() ) {
        case 2: // key down
          keyboardEvent = ( SDLKeyboardEvent ) event;
          if ( keyboardEvent.getSym() == 276 ) {
            keyLeftPressed = true;
          }
          if ( keyboardEvent.getSym() == 275 ) {
            keyRightPressed = true;
          }
          if ( keyboardEvent.getSym() == 273 ) {
            keyUpPressed = true;
          }
          if ( keyboardEvent.getSym() == 274 ) {
            keyDownPressed = true;
          }
          break;
        case 3: // key up
          keyboardEvent = ( SDLKeyboardEvent ) event;
          if ( keyboardEvent.getSym() == 276 ) {
            keyLeftPressed = false;
          }
          if ( keyboardEvent.getSym() == 275 ) {
            keyRightPressed = false;
          }
          if ( keyboardEvent.getSym() == 273 ) {
            keyUpPressed = false;
          }
          if ( keyboardEvent.getSym() == 274 ) {
            keyDownPressed = false;
          }
          // Releasing key sym 279 frees the framebuffer, shuts SDL down and exits the process.
          if ( keyboardEvent.getSym() == 279 ) {
            framebuffer.freeSurface();
            SDLMain.quit();
            System.exit( 0 );
          }
          break;
        case 4: // mouse motion
          mouseEvent = ( SDLMouseMotionEvent ) event;
          mouseX = mouseEvent.getX() ;
          mouseY = mouseEvent.getY() ;
          // Pixel to cell is integer division by 20 plus the viewport offset, clamped to the last
          // index. Example: zoneWidth 40, currentZonePos 10, x 630 gives 31 + 10 = 41, clamped to
          // 39.
          mouseZoneX = mouseEvent.getX() / 20;
          mouseZoneY = mouseEvent.getY() / 20;
          currentX = mouseZoneX + currentZonePos;
          currentY = mouseZoneY + currentVerticalZonePos;
          if ( currentX >= zoneWidth ) {
            currentX = zoneWidth - 1;
          }
          if ( currentY >= zoneHeight ) {
            currentY = zoneHeight - 1;
          }
          currentCell = zone[ currentY ][ currentX ];
          break;
        case 5: // mouse button down
          mouseButtonEvent = ( SDLMouseButtonEvent ) event;
          // Every click, including one on the button panel, goes through zone handling first.
          // Example: a click at (600,460) maps to screen cell (30,23), so a member standing on
          // that zone cell is selected instead of the button firing.
          mouseClickZoneX = mouseButtonEvent.getX() / 20;
          mouseClickZoneY = mouseButtonEvent.getY() / 20;
          currentSelectionX = mouseClickZoneX + currentZonePos;
          currentSelectionY = mouseClickZoneY + currentVerticalZonePos;
          if ( currentSelectionX >= zoneWidth ) {
            currentSelectionX = zoneWidth - 1;
          }
          if ( currentSelectionY >= zoneHeight ) {
            currentSelectionY = zoneHeight - 1;
          }
          mouseClickedOnZone();
          break;

        default:
          break;
      }

      event = SDLEvent.pollEvent();
    }
    // moving the view port
    if ( keyUpPressed && currentVerticalZonePos > 0 ) {
      currentVerticalZonePos--;
    }
    // The limits stop scrolling 18 rows and 30 columns before the far edge. Example: zoneHeight 50
    // stops at row 32, showing rows 32 to 49. A zone smaller than those sizes never scrolls that
    // way.
    if ( keyDownPressed && currentVerticalZonePos < zoneHeight - 18 ) {
      currentVerticalZonePos++;
    }
    if ( keyLeftPressed && currentZonePos > 0 ) {
      currentZonePos--;
    }
    if ( keyRightPressed && currentZonePos < zoneWidth - 30 ) {
      currentZonePos++;
    }
  }

  /**
   * Surrounding a tile on given coordinates<br>
   */
  public void surroundTile( int x, int y, int r, int g, int b )
      throws SDLException {
    // A single tile is 20x20 pixels.
    surroundTile( x, y, 20, 20, r, g, b );
  }

  /**
   * Surrounding an area on given coordinates and sizes<br>
   */
  public void surroundTile( int x, int y, int width, int height, int r, int g,
                            int b ) throws SDLException {
    // Opaque outline only; the area inside is not filled.
    SDLGfx.rectangleRGBA( framebuffer, x, y, x + width, y + height,
        r, g, b, 255 );
  }

  /**
   * Creating the zone<br>
   */
  void createZone() {
    // Reads zones/newuptown.xml relative to the working directory. The loading text is drawn and
    // flipped directly, because the main loop has not started yet.
    String fileName = "newuptown.xml";
    // Parsing begins
    FileInputStream fis = null;
    try {
      // message
      framebuffer.fillRect( 0 );
      TextGenerator.getHandle().drawText( framebuffer, "Loading ...", 320, 160,
          TextGenerator.COLOR_WHITE, false,
          TextGenerator.ALIGN_CENTER );
      framebuffer.blitSurface( videoSurface );
      videoSurface.flip();
      TarmakLogger.getHandle().log( "Opening level " + fileName );
      fis = new FileInputStream( "zones/" + fileName );
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // no external entities in level files
      factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
      factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
      Document doc = factory.newDocumentBuilder().
          parse( fis );

      // The root element name is matched ignoring case, but "column" and "zonecell" must match
      // exactly. The file is column-major while the array is [row][column]: the third zonecell of
      // the second column goes to zone[2][1]. Each column needs height cells and there must be
      // width columns; an extra one overflows the array and ends in the catch below.
      NodeList rootChilds = doc.getChildNodes();
      for ( int i = 0; i < rootChilds.getLength(); i++ ) {
        Node zoneNode = rootChilds.item( i );
        if ( zoneNode.getNodeName().equalsIgnoreCase( "zone" ) ) {
          //  ok we have the zone
          zoneWidth = Integer.parseInt(
              zoneNode.getAttributes().getNamedItem( "width" ).getNodeValue() );
          zoneHeight = Integer.parseInt(
              zoneNode.getAttributes().getNamedItem( "height" ).getNodeValue() );
          TarmakLogger.getHandle().log( "Loading, width=" + zoneWidth +
              " height=" + zoneHeight );
          int widthCounter = 0,
              heightCounter = 0;
          zone = new TarmakZoneCell[ zoneHeight ][ zoneWidth ];
          visibilityZone = new boolean[ zoneHeight ][ zoneWidth ];
          //first level build
          widthCounter = 0;

          NodeList elementChilds = zoneNode.getChildNodes();
          for ( int k = 0; k < elementChilds.getLength(); k++ ) {
            Node columnNode = elementChilds.item( k );
            if ( columnNode.getNodeName().equals( "column" ) ) {
              heightCounter = 0;
              NodeList colChilds = columnNode.getChildNodes();
              for ( int j = 0; j < colChilds.getLength(); j++ ) {
                Node cellNode = colChilds.item( j );
                if ( cellNode.getNodeName().equals( "zonecell" ) ) {
                  TarmakZoneCell cell = new TarmakZoneCell();
                  cell.updateWithNode(cellNode,new HashMap());
                  // Records the cell's own column and row in the cell.
                  cell.setSpawnX( widthCounter );
                  cell.setSpawnY( heightCounter );
                  //loading team
                  if ( cell.getEntryID() == 1 ) {
                    //standard demo team
                    TWPlayer p1 = new TWPlayer();
                    // Each cell with entry id 1 adds Shade on that cell and Shazzam one column to
                    // its right, so several such cells add two members each.
                    p1.setPosX( widthCounter );
                    p1.setPosY( heightCounter );
                    p1.setFace( SDLImage.load( "images/ShadeFace.gif" ) );
                    p1.setType( 1 );
                    p1.setName( "Shade" );
                    team.add( p1 );
                    TWPlayer p2 = new TWPlayer();
                    p2.setPosX( widthCounter + 1 );
                    p2.setPosY( heightCounter );
                    p2.setFace( SDLImage.load( "images/ShazamFace.gif" ) );
                    p2.setType( 2 );
                    p2.setName( "Shazzam" );
                    team.add( p2 );
                  }
                  //storing cells
                  zone[ heightCounter ][ widthCounter ] = cell;
                  visibilityZone[ heightCounter ][ widthCounter ] = false;
                  heightCounter++;
                }
              }
              widthCounter++;
            }
          }

        }
      }

    }
    catch ( Exception e ) {
      // Any failure (missing file, bad XML, bad attributes, unloadable face images) is logged at
      // level 2 and ends the program.
      e.printStackTrace();
      TarmakLogger.getHandle().log( "Error loading level:" + e.getMessage(),
          2 );
      System.exit( 0 );
    }
    finally {
      // The stream is closed whether parsing succeeded or not; a close error is only logged.
      if ( fis != null ) {
        try {
          fis.close();
        }
        catch ( IOException ioe ) {
          TarmakLogger.getHandle().log( "Error closing input stream:" +
              ioe.getMessage(),
              2 );
        }
      }
    }

  }

  void popTeam() {

  }

  /**
   * Milliseconds slept after each frame; 0 turns the delay off. At 8 the loop runs at most about
   * 125 frames per second before drawing time.
   */
  int speedControlManagement = 8;

  /**
   * Limiting the game speed<br>
   */
  public void limitSpeed() {
    // An interrupted sleep is ignored, so that frame simply ends early.
    if ( speedControlManagement != 0 ) {
      try {
        Thread.sleep( speedControlManagement );
      }
      catch ( InterruptedException e ) {
      }
    }
  }

  /**
   * Main method<br>
   */
  public static void main( String[] args ) {
    // init must succeed before runBattle; any exception from either is only printed, and runBattle
    // never returns normally.
    TarmakWars twb = new TarmakWars();
    try {
      twb.init();
      twb.runBattle();
    }
    catch ( Exception e ) {
      e.printStackTrace();
    }
  }

}
