/*
 * Drives the game from the tests by calling tick and the key handlers on the shared canvas
 * directly, then checks scrolling, walking, jumping, attacks, items, hurts, deaths, level changes
 * and the end of the boss map. The rule runs each test inside a lock on the canvas; since tick,
 * the key handlers and paint are all synchronized on it, the game thread's own ticks wait until
 * the test ends, so only the test's ticks change the state. Each scenario begins with play, which
 * clears held keys and restarts a level.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

/**
 * The play on the real canvas, each test holding the game thread off while it ticks.
 */
public class PlayTest {

    static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Phone.start();
    }

    @Rule
    public TestRule lock = ( base, description ) -> new Statement() {
        public void evaluate() throws Throwable {
            synchronized ( canvas ) {
                base.evaluate();
            }
        }
    };

    // Starts a level afresh with the player shown and standing, no key held
    static Player play( int n ) {
        // A walking key left held by an earlier test would keep the player moving through every
        // later tick.
        canvas.keyReleased( canvas.getKeyCode( Canvas.LEFT ) );
        canvas.keyReleased( canvas.getKeyCode( Canvas.RIGHT ) );
        canvas.player.reset( 0 );
        canvas.startLevel( n );
        // Five ticks let the reset player show and settle on the floor; the walking test asserts
        // landed straight after this.
        ticks( 5 );
        return canvas.player;
    }

    static void ticks( int n ) {
        for ( int i = 0; i < n; i++ ) {
            canvas.tick();
        }
    }

    static void press( int action ) {
        canvas.keyPressed( canvas.getKeyCode( action ) );
    }

    static int pixel( Image screen, int x, int y ) {
        int[] rgb = new int[ 1 ];
        screen.getRGB( rgb, 0, 1, x, y, 1, 1 );
        // The mask drops the alpha byte so only the colour is compared.
        return rgb[ 0 ] & 0xffffff;
    }

    @Test
    public void viewFollowsThePlayerWithinTheMap() {
        Player p = play( 1 );
        // At the start x is 48, so the centred view 48 + 16 - 88 is negative and clamps to 0.
        assertEquals( 0, canvas.level.scrollX );
        p.setPosition( 800, p.getY() );
        // The scroll is worked out at the start of each tick from the position before that tick's
        // moves. At x 800 it becomes 800 + 16 - 88 = 728 on the 176-pixel screen.
        ticks( 2 );
        assertEquals( p.bounds.x + 16 - GameCanvas.screenWidth / 2, canvas.level.scrollX );
        // Here the centred view would pass the map's right end, so it clamps to the map width less
        // one screen.
        p.setPosition( canvas.level.mapWidth * 16 - 40, p.getY() );
        ticks( 2 );
        assertEquals( canvas.level.mapWidth * 16 - GameCanvas.screenWidth, canvas.level.scrollX );

        // Backdrops, then tiles, then sprites
        Image screen = Image.createImage( GameCanvas.screenWidth, GameCanvas.screenHeight );
        canvas.paint( screen.getGraphics() );
        int floor = GameCanvas.screenHeight - 8;
        assertEquals( 0x6eaae6, pixel( screen, 4, 4 ) );
        assertEquals( 0x468c46, pixel( screen, 4, floor - 16 ) );
        assertEquals( 0x785028, pixel( screen, 4, floor ) );
        assertEquals( 0xf0c828, pixel( screen, p.bounds.x - canvas.level.scrollX + 8, floor - 16 ) );
    }

    @Test
    public void playerWalksJumpsAttacksAndStopsAtSolidTiles() {
        Player p = play( 1 );
        int x = p.bounds.x;
        int y = p.getY();
        assertTrue( p.landed );
        press( Canvas.RIGHT );
        ticks( 1 );
        // One tick of a held key moves 4 pixels and steps the walking frame from 0 to 1.
        assertEquals( x + 4, p.bounds.x );
        assertEquals( 1, p.getFrame() );
        canvas.keyReleased( canvas.getKeyCode( Canvas.RIGHT ) );
        press( Canvas.LEFT );
        ticks( 1 );
        assertTrue( p.flipped );
        assertEquals( x, p.bounds.x );
        canvas.keyReleased( canvas.getKeyCode( Canvas.LEFT ) );

        // A jump rises, gravity brings the player back onto the floor
        press( Canvas.UP );
        // UP sets the step to minus the player's speed; each free tick adds 1, so the player
        // rises, stops and falls back, landing well within these 33 ticks.
        ticks( 3 );
        assertTrue( p.getY() < y );
        assertFalse( p.landed );
        ticks( 30 );
        assertEquals( y, p.getY() );
        assertTrue( p.landed );

        // An attack lasts a short while
        press( Canvas.FIRE );
        assertTrue( p.attacking );
        // FIRE sets the counter to 8 and each tick takes 1 off; the eighth tick brings it to 0 and
        // ends the attack.
        ticks( 8 );
        assertFalse( p.attacking );

        // A solid tile stops the walk at its edge
        int col = ( x + 64 ) / 16;
        canvas.level.tileMap.setFlag( col, canvas.level.mapHeight - 2, 1 );
        press( Canvas.RIGHT );
        ticks( 20 );
        assertEquals( col * 16 - 32, p.bounds.x );
        canvas.keyReleased( canvas.getKeyCode( Canvas.RIGHT ) );
    }

    @Test
    public void itemsShowOnScreenAndAreCollectedByTouch() {
        Player p = play( 1 );
        // Item 4 starts hidden because it lies off screen; placing the player on it makes it
        // visible and collected in the same tick, while item 1 stays untouched.
        Item near = ( Item )canvas.items.elementAt( 4 );
        assertFalse( near.visible );
        p.setPosition( near.bounds.x, near.getY() );
        ticks( 1 );
        assertTrue( near.visible );
        assertTrue( near.collected );
        assertFalse( ( ( Item )canvas.items.elementAt( 1 ) ).collected );
    }

    @Test
    public void creaturesAndHazardTilesHurtAndKillingTilesKill() {
        Player p = play( 1 );
        Creature c = ( Creature )canvas.creatures.elementAt( 20 );
        // The 32-pixel player placed 16 pixels above the creature still overlaps it.
        p.setPosition( c.bounds.x, c.getY() - 16 );
        ticks( 1 );
        assertEquals( 1, p.hits );
        assertTrue( p.wasHit );

        p = play( 1 );
        // Column 30 carries the hurt flag on level 1, as LevelTest checks.
        p.setPosition( 30 * 16, p.getY() );
        ticks( 1 );
        assertEquals( 1, p.hits );

        p = play( 1 );
        // At x 952 the 32-pixel player reaches into column 60, which spans 960 to 976 and carries
        // the killing flag.
        p.setPosition( 60 * 16 - 8, p.getY() );
        ticks( 1 );
        assertTrue( p.dying );
    }

    @Test
    public void monstersAttackHurtAndDieOfEightHits() {
        Player p = play( 1 );
        Monster m = ( Monster )canvas.monsters.elementAt( 2 );
        assertFalse( m.active );

        // On screen it wakes, falls to the floor and walks toward the player
        m.setPosition( 200, m.getY() );
        p.setPosition( 260, p.getY() );
        ticks( 40 );
        assertTrue( m.active );
        assertEquals( GameCanvas.screenHeight - 32, m.getY() );
        assertTrue( m.bounds.x > 200 );

        // Touching it hurts
        p.setPosition( m.bounds.x, p.getY() );
        ticks( 1 );
        assertEquals( 1, p.hits );

        // Each attack takes 1 health, the eighth kills
        for ( int n = 1; n <= 8; n++ ) {
            press( Canvas.FIRE );
            p.setPosition( m.bounds.x, p.getY() );
            ticks( 2 );
            assertEquals( 8 - n, m.health );
            p.setPosition( m.bounds.x + 40, p.getY() );
            ticks( 6 );
        }
        assertTrue( m.dead );

        // A dead monster neither walks nor hurts
        int x = m.bounds.x;
        p.setPosition( x, p.getY() );
        ticks( 10 );
        assertEquals( x, m.bounds.x );
        assertEquals( 1, p.hits );
    }

    @Test
    public void hurtsHaveGraceAndTheThirdRestartsTheLevel() {
        Player p = play( 1 );
        int start = p.bounds.x;
        // Column 10 on the row above the floor is flagged to hurt, and x 160 puts the player on
        // it. The first tick hurts and sets the grace to 40; the grace runs down before the hurt
        // check in each tick, so it ends on tick 41, which hurts again, and tick 81 brings the
        // third hurt and starts dying.
        canvas.level.tileMap.setFlag( 10, canvas.level.mapHeight - 2, 2 );
        p.setPosition( 160, p.getY() );
        ticks( 39 );
        assertEquals( 1, p.hits );
        ticks( 41 );
        assertEquals( 2, p.hits );
        ticks( 1 );
        assertEquals( 3, p.hits );
        assertTrue( p.dying );
        // Dying lasts 10 ticks; the next tick resets the player and rebuilds the level, so
        // position, hits and items all start over.
        ticks( 10 );
        assertTrue( p.dead );
        ticks( 1 );
        assertFalse( p.dead );
        assertEquals( 0, p.hits );
        assertEquals( 0, p.phase );
        assertEquals( start, p.bounds.x );
        assertFalse( ( ( Item )canvas.items.elementAt( 4 ) ).collected );

        // Falling below the map kills
        p = play( 1 );
        // The map's bottom stands on the screen's bottom, so any y below the screen lies below the
        // map.
        p.setPosition( p.bounds.x, GameCanvas.screenHeight + 1 );
        ticks( 1 );
        assertTrue( p.dying );
    }

    @Test
    public void theMapsRightEndLeadsToTheNextLevelButOnTheBossMap() {
        Player p = play( 1 );
        // One step of 4 reaches the right end, width less 32, which loads level 2 with its own
        // items and the player back at 48.
        p.setPosition( canvas.level.mapWidth * 16 - 36, p.getY() );
        press( Canvas.RIGHT );
        ticks( 1 );
        assertEquals( 2, canvas.levelNumber );
        assertEquals( 48, p.bounds.x );
        assertEquals( canvas.level.pickupData[ 1 ].length / 3, canvas.items.size() );

        p = play( 6 );
        press( Canvas.RIGHT );
        ticks( 40 );
        assertEquals( 6, canvas.levelNumber );
        // On the boss map the end holds the player; the asserted x shows its right end lies at the
        // screen width less 32.
        assertEquals( GameCanvas.screenWidth - 32, p.bounds.x );
    }

    @Test
    public void beatingTheBossBeginsTheGameAgain() {
        Player p = play( 6 );
        p.phase = 3;
        Monster boss = ( Monster )canvas.monsters.elementAt( 0 );
        boss.setPosition( 80, GameCanvas.screenHeight - 32 );
        boss.health = 1;
        press( Canvas.FIRE );
        p.setPosition( 80, p.getY() );
        // The tick that kills the boss had already counted it alive, so the restart to level 1
        // waits for the next tick.
        ticks( 1 );
        assertTrue( boss.dead );
        ticks( 1 );
        assertEquals( 1, canvas.levelNumber );
        assertEquals( 1, p.phase );
        assertFalse( p.visible );
    }
}
