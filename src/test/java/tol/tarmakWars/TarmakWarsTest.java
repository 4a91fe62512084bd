/*
 * Runs TarmakWars inside this JVM, builds its zone and team, then pushes mouse and key events into
 * the SDL queue with Screen.push and runs a frame after each. The tests check the team, the view
 * offsets, the visibility grid and the drawn pixels. frame repeats one pass of the battle loop, so
 * input is handled before visibility is computed and the picture drawn. The End test runs in a
 * separate JVM, because TarmakWars.main keeps looping and its exit status is what is checked.
 */
package tol.tarmakWars;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sdljava.SDLMain;
import sdljava.internal.Screen;
import tol.utils.TarmakZoneCell;

/** Plays TarmakWars through the SDL input queue, in the test copy of the data folder. */
class TarmakWarsTest {
  TarmakWars tw = new TarmakWars();
  TWPlayer p1, p2;

  @BeforeEach
  void start() throws Exception {
    // These run in this order, then one frame draws the opening screen, so tests compare against a
    // drawn picture.
    tw.init();
    tw.createZone();
    tw.popTeam();
    frame();
    p1 = ( TWPlayer ) tw.team.get( 0 );
    p2 = ( TWPlayer ) tw.team.get( 1 );
  }

  @AfterEach
  void stop() {
    SDLMain.quit();
  }

  /** One pass of the runBattle loop. */
  void frame() throws Exception {
    // Clearing first means that anything no longer drawn is gone from the next picture;
    // opensOnTheZoneWithTheTeamDrawn relies on this.
    tw.framebuffer.fillRect( 0 );
    tw.manageKeys();
    tw.computeVisibility();
    tw.drawBlocksAndGround();
    tw.drawTeam();
    tw.drawForegroundBlocks();
    tw.drawInfoBlocksAndGround();
    tw.renderGUI( tw.framebuffer, tw.mouseX, tw.mouseY );
    tw.framebuffer.blitSurface( tw.videoSurface );
    tw.videoSurface.flip();
  }

  void click( int x, int y ) throws Exception {
    // All three events go into the queue before a single frame handles them.
    Screen.push( 4, 0, x, y );
    Screen.push( 5, 1, x, y );
    Screen.push( 6, 1, x, y );
    frame();
  }

  void clickCell( int cx, int cy ) throws Exception {
    // Cells are 20 px square, and adding 10 aims at the centre: cell (3,2) clicks (70,50).
    click( cx * 20 + 10, cy * 20 + 10 );
  }

  void key( int sym ) throws Exception {
    // A frame after each event lets the loop see the key held, then released.
    Screen.push( 2, sym, 0, 0 );
    frame();
    Screen.push( 3, sym, 0, 0 );
    frame();
  }

  /** The 20x20 screen tile at view column c, row r. */
  int[] tile( int c, int r ) {
    int[] px = tw.videoSurface.pixels(), t = new int[ 400 ];
    for ( int y = 0; y < 20; y++ ) {
      System.arraycopy( px, ( r * 20 + y ) * 640 + c * 20, t, y * 20, 20 );
    }
    return t;
  }

  boolean floor( int x, int y ) {
    // Row and column 0 are excluded, and only cells of type 1 count.
    return x > 0 && y > 0 && x < tw.zoneWidth && y < tw.zoneHeight && tw.zone[ y ][ x ].getType() == 1;
  }

  @Test
  void opensOnTheZoneWithTheTeamDrawn() throws Exception {
    assertEquals( 640, tw.videoSurface.getWidth() );
    assertEquals( 2, tw.team.size() );
    assertEquals( 1, tw.zone[ p1.getPosY() ][ p1.getPosX() ].getEntryID() );
    assertEquals( p1.getPosX() + 1, p2.getPosX() );
    assertTrue( tw.visibilityZone[ p1.getPosY() ][ p1.getPosX() ] );
    int[] drawn = tile( p1.getPosX(), p1.getPosY() );
    // Emptying the team and redrawing must change the tile, which proves the member was drawn
    // there.
    tw.team.clear();
    frame();
    assertFalse( Arrays.equals( drawn, tile( p1.getPosX(), p1.getPosY() ) ), "no member on screen" );
  }

  @Test
  void arrowsScrollTheView() throws Exception {
    frame();
    int[] member = tile( p1.getPosX(), p1.getPosY() );
    // SDL keysyms Down then Right: the view moves down one zone row but not sideways.
    key( 274 );
    key( 275 );
    assertEquals( 1, tw.currentVerticalZonePos );
    assertEquals( 0, tw.currentZonePos, "the zone is not wider than the view" );
    // After the scroll, the member's pixels appear one tile row higher.
    assertArrayEquals( member, tile( p1.getPosX(), p1.getPosY() - 1 ) );
    key( 273 );
    assertEquals( 0, tw.currentVerticalZonePos );
  }

  @Test
  void clickSelectsAndTwoClicksMoveWithinReach() throws Exception {
    int x = p1.getPosX(), y = p1.getPosY();
    clickCell( x, y );
    assertSame( p1, tw.selectedTeamMember );
    // A cell one step beyond getDepl below the member is out of reach, so two clicks leave it in
    // place.
    clickCell( x, y + p1.getDepl() + 1 );
    clickCell( x, y + p1.getDepl() + 1 );
    assertEquals( y, p1.getPosY(), "out of reach" );
    clickCell( x, y );
    // Two cells down if both are floor, otherwise two cells up.
    int dy = floor( x, y + 1 ) && floor( x, y + 2 ) ? 2 : -2;
    // Copies each row, so the later comparison is not defeated by shared arrays.
    boolean[][] seen = Arrays.stream( tw.visibilityZone ).map( boolean[]::clone ).toArray( boolean[][]::new );
    clickCell( x, y + dy );
    assertEquals( y, p1.getPosY(), "moves only on the second click" );
    clickCell( x, y + dy );
    assertEquals( y + dy, p1.getPosY() );
    assertEquals( x, p1.getPosX() );
    // A two-cell move spends 2 of getDepl.
    assertEquals( p1.getDepl() - 2, p1.getCurrentDepl() );
    assertTrue( tw.visibilityZone[ y + dy ][ x ] );
    assertFalse( Arrays.deepEquals( seen, tw.visibilityZone ), "visibility not updated" );
  }

  @Test
  void aMemberThatStepsLeftLightsItsCellAndTheCellsItFaces() throws Exception {
    int x = p1.getPosX(), y = p1.getPosY();
    clickCell( x, y );
    clickCell( x - 1, y );
    clickCell( x - 1, y );
    // Stepping left sets direction 4.
    assertEquals( 4, p1.getDirection() );
    assertTrue( tw.visibilityZone[ y ][ x - 1 ], "its own cell" );
    assertTrue( tw.visibilityZone[ y ][ x - 2 ], "the cell it faces" );
  }

  @Test
  void anotherMemberDoesNotTakeOverAPendingDestination() throws Exception {
    int x = p1.getPosX(), y = p1.getPosY();
    clickCell( x, y );
    clickCell( x - 3, y + 2 ); // in reach of p1, one cell out of reach of p2 beside it
    clickCell( x + 1, y );
    assertSame( p2, tw.selectedTeamMember );
    // With p2 selected, clicking p1's pending cell must not move p2; its position and moves stay
    // as they were.
    clickCell( x - 3, y + 2 );
    assertEquals( ( x + 1 ) + " " + y + " " + p2.getDepl(), p2.getPosX() + " " + p2.getPosY() + " " + p2.getCurrentDepl() );
  }

  @Test
  void nextTurnRestoresTheMoves() throws Exception {
    int x = p1.getPosX(), y = p1.getPosY();
    // Steps left when that cell is floor, otherwise one cell down.
    int dx = floor( x - 1, y ) ? -1 : 0, dy = dx == 0 ? 1 : 0;
    clickCell( x, y );
    clickCell( x + dx, y + dy );
    clickCell( x + dx, y + dy );
    assertEquals( p1.getDepl() - 1, p1.getCurrentDepl() );
    // A click at (600,460) ends the turn: the moves are restored and turn becomes 1.
    click( 600, 460 );
    assertEquals( p1.getDepl(), p1.getCurrentDepl() );
    assertEquals( 1, tw.turn );
  }

  @Test
  void endQuits() throws Exception {
    // A new JVM with the same class path and headless AWT runs EndAfterStart.
    Process p = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java",
        "-Djava.awt.headless=true", "-cp", System.getProperty( "java.class.path" ),
        "tol.tarmakWars.TarmakWarsTest$EndAfterStart" ).inheritIO().start();
    try {
      // The child gets up to 60 s; exit status 0 shows that End was pressed and main did not
      // return.
      assertTrue( p.waitFor( 60, TimeUnit.SECONDS ), "still running" );
      assertEquals( 0, p.exitValue() );
    }
    finally {
      // Kills a child that is still running after the wait.
      p.destroyForcibly();
    }
  }

  /** Runs TarmakWars.main and presses End once its loop runs; exit status 0 only after End. */
  static class EndAfterStart {
    static volatile boolean pressed;

    /**
     * Exit 4 means the JVM shut down before End was pressed, and 3 means main returned; otherwise
     * the status is whatever the End key causes.
     */
    public static void main( String[] args ) throws Exception {
      Thread main = Thread.currentThread();
      Thread player = new Thread( () -> {
        try {
          // Polls the main thread's stack every 50 ms until limitSpeed appears on it, meaning the
          // game loop is running.
          while ( !Arrays.toString( main.getStackTrace() ).contains( "limitSpeed" ) ) {
            Thread.sleep( 50 );
          }
        }
        catch ( InterruptedException e ) {
        }
        // pressed is set before the events, so the shutdown hook sees it if End shuts the JVM
        // down; volatile makes the write visible to the hook's thread.
        pressed = true;
        Screen.push( 2, 279, 0, 0 );
        Screen.push( 3, 279, 0, 0 );
      } );
      player.setDaemon( true );
      player.start();
      Runtime.getRuntime().addShutdownHook( new Thread( () -> {
        if ( !pressed ) {
          Runtime.getRuntime().halt( 4 );
        }
      } ) );
      TarmakWars.main( args );
      // halt skips shutdown hooks, so this 3 is the exit status.
      Runtime.getRuntime().halt( 3 ); // main returned without End
    }
  }
}
