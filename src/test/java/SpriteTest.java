/*
 * Checks the collision and frame rules that the game's movement and drawing rest on, outside the
 * game loop. A small tile map with one flagged tile tests tile collision, first with the sprite's
 * own bounds and then with an area offset from it; animated sprites test frame stepping, wrapping
 * and range, and collision between two sprites.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tile and sprite collision, and sprite frames.
 */
public class SpriteTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void tileMapCollidesWithFlaggedTilesOnly() {
        // The flagged tile at column 2, row 2 of a map placed at y 100 covers x 32 to 48 and y 132
        // to 148.
        TileMap map = new TileMap( 4, 4, ImageLoader.loadImage( "/map1.png" ), 16, 16 );
        map.setPosition( 0, 100 );
        map.setFlag( 2, 2, 1 );
        Sprite s = new Sprite();
        s.bounds.width = 8;
        s.bounds.height = 8;

        // Far from the tile, then touching its left edge, then on it
        s.setPosition( 0, 132 );
        assertFalse( map.collidesFlag( s, 1 ) );
        // The 8-pixel sprite at x 24 ends at 32, exactly the tile's left edge, and touching
        // counts.
        s.setPosition( 24, 132 );
        assertTrue( map.collidesFlag( s, 1 ) );
        assertFalse( map.collidesFlag( s, 2 ) );

        // The offset area is checked, not the sprite's own
        s.setPosition( 8, 132 );
        assertFalse( map.collidesFlagAt( s, 1, 0, 0, 8, 8 ) );
        // Offset by 20 and 4 the area spans x 28 to 36 and y 136 to 144, inside the tile; offset
        // by -30 it lies in row 0.
        assertTrue( map.collidesFlagAt( s, 1, 20, 4, 8, 8 ) );
        assertFalse( map.collidesFlagAt( s, 1, 0, -30, 8, 8 ) );
    }

    @Test
    public void framesStepAndWrap() {
        AnimatedSprite s = new AnimatedSprite( ImageLoader.loadImage( "/creature.png" ), 16, 16 );
        s.setFrame( 5 );
        assertEquals( 5, s.getFrame() );
        // Frame 5 is the last here, so the next frame wraps to 0 and setting frame 6 throws.
        s.nextFrame();
        assertEquals( 0, s.getFrame() );
        try {
            s.setFrame( 6 );
            fail();
        } catch ( IndexOutOfBoundsException expected ) {
        }
        AnimatedSprite one = new AnimatedSprite( ImageLoader.loadImage( "/item.png" ), 16, 16 );
        one.setFrame( 0 );
        assertEquals( 0, one.getFrame() );
    }

    @Test
    public void spritesCollideWhenTouching() {
        Image i = ImageLoader.loadImage( "/item.png" );
        AnimatedSprite a = new AnimatedSprite( i );
        AnimatedSprite b = new AnimatedSprite( i );
        b.setPosition( 16, 16 );
        assertTrue( a.collides( b ) );
        b.setPosition( 17, 0 );
        assertFalse( a.collides( b ) );
        assertTrue( a.collidesRect( b, -1, 0, 4, 4 ) );
        // The area sits at b's position plus the offset: -37 with width 20 spans -20 to 0 and just
        // touches a's left edge, while -38 stops one pixel short.
        assertTrue( a.collidesRect( b, -37, 0, 20, 4 ) );
        assertFalse( a.collidesRect( b, -38, 0, 20, 4 ) );
    }
}
