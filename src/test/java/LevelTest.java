/*
 * Boots the real game once through Phone.start and checks the shared canvas after start-up, the
 * map data that LevelLoader.loadMap builds for each of the six levels, and how failures are
 * reported. Map checks use a throwaway sprite to probe single tiles for flags, so they read the
 * same collision path the game uses. The last test captures standard output to see what a missing
 * image and a level past the last one print, then forces ObjectList into bad states to see which
 * exceptions it throws.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start, the level loading and the checked mistakes.
 */
public class LevelTest {

    /**
     * Static so that every test reads the one canvas the started game shows; Phone.start only
     * boots the game when none runs yet.
     */
    static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Phone.start();
    }

    @Test
    public void startShowsLevelOne() {
        assertNotNull( canvas );
        LevelLoader level = canvas.level;
        assertNotNull( level.tileMap );
        assertNotNull( level.backgroundImage );
        assertNotNull( level.foregroundImage );
        assertEquals( 176, GameCanvas.screenWidth );
        // The map's bottom row stands on the screen's bottom
        assertEquals( GameCanvas.screenHeight, level.tileMap.getY() + level.tileMap.getHeight() );
        // Painting into an off-screen image runs the whole paint path without the display; the
        // test only needs it not to throw.
        Image screen = Image.createImage( GameCanvas.screenWidth, GameCanvas.screenHeight );
        canvas.paint( screen.getGraphics() );
    }

    // Whether the tile at a cell carries a flag
    static boolean flagged( LevelLoader level, int col, int row, int flag ) {
        // The sprite sits on the cell's top-left corner, and the area tested lies one pixel inside
        // the 16-pixel tile (offset 1, size 14), because touching edges count as hits: a full
        // 16-pixel area would also catch the neighbouring tiles. For column 2, row 16 the area
        // runs from x 33 to 47.
        Sprite s = new Sprite();
        s.setPosition( col * 16, level.tileMap.getY() + row * 16 );
        return level.collidesTileAt( s, flag, 1, 1, 14, 14 );
    }

    @Test
    public void loadMapSetsFlagsAndMarkersForEachLevel() {
        // Only the sign is read: levels whose entry is above zero must carry flag 2 at column 30
        // and flag 3 at column 60 on row 15; levels 5 and 6 skip that check.
        int[] hurtTile = { 30, 30, 30, 30, -1, -1 };
        for ( int n = 1; n <= 6; n++ ) {
            LevelLoader level = new LevelLoader();
            level.loadMap( n );
            assertNotNull( "level " + n, level.mapImage );
            assertEquals( 17, level.mapHeight );
            // Seventeen rows of 16 pixels give 272.
            assertEquals( level.mapHeight * 16, level.mapPixelHeight );
            // The floor is solid, the air is not
            assertTrue( flagged( level, 2, 16, 1 ) );
            assertFalse( flagged( level, 2, 10, 1 ) );
            if ( hurtTile[ n - 1 ] > 0 ) {
                assertTrue( "level " + n, flagged( level, 30, 15, 2 ) );
                assertTrue( "level " + n, flagged( level, 60, 15, 3 ) );
            }

            // Markers are placed with the map's y
            Marker m = ( Marker )level.blockers.elementAt( 0 );
            // Data rows are triples of x, y and type, which is why counts divide the array length
            // by 3; the marker's y adds the map's top, so the data's y is measured from the map.
            assertEquals( level.blockerData[ n - 1 ][ 0 ], m.x );
            assertEquals( level.blockerData[ n - 1 ][ 1 ] + level.tileMap.getY(), m.y );
            assertEquals( level.blockerData[ n - 1 ][ 2 ], m.type );
            assertEquals( level.pickupData[ n - 1 ].length / 3, level.pickups.size() );
            // The sixth level has no hazards whatever its data holds.
            assertEquals( n < 6 ? level.hazardData[ n - 1 ].length / 3 : 0, level.hazards.size() );
        }
    }

    @Test
    public void checkedMistakesAreReported() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The print stream flushes on each write, and the finally block restores the real output
        // even when a call throws.
        System.setOut( new PrintStream( printed, true ) );
        try {
            assertNull( ImageLoader.loadImage( "/none.png" ) );
            new LevelLoader().loadMap( 7 );
        } finally {
            System.setOut( out );
        }
        assertTrue( printed.toString(), printed.toString().startsWith( "/none.png" ) );
        assertTrue( printed.toString(), printed.toString().contains( "map dat " ) );

        ObjectList list = new ObjectList();
        try {
            list.get( 0 );
            fail();
        } catch ( IndexOutOfBoundsException expected ) {
        }
        java.lang.reflect.Field count = ObjectList.class.getDeclaredField( "count" );
        count.setAccessible( true );
        // With count forced to 1, index 0 passes the range check, and a NullPointerException is
        // expected instead of an index error.
        count.setInt( list, 1 );
        try {
            list.get( 0 );
            fail();
        } catch ( NullPointerException expected ) {
        }
    }
}
