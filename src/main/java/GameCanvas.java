import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 
 * The game screen, which loads the levels and runs the game.
 *
 * @see LevelLoader
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * The screen size
     */
    static int screenWidth;
    static int screenHeight;

    /**
     * The loaded level
     */
    LevelLoader level = new LevelLoader();

    public GameCanvas() {
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        this.level.loadMap( 1 );

        // Start the game thread
        new Thread( this ).start();
    }

    public void run() {
        while ( true ) {
            this.repaint();
            try {
                Thread.sleep( 50 );
            } catch ( InterruptedException ex ) {
                return;
            }
        }
    }

    protected synchronized void paint( Graphics g ) {
        // Backdrops behind the tiles
        g.setColor( 0 );
        g.fillRect( 0, 0, screenWidth, screenHeight );
        if ( this.level.backgroundImage != null ) {
            g.drawImage( this.level.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT );
        }
        if ( this.level.foregroundImage != null ) {
            g.drawImage( this.level.foregroundImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT );
        }

        // The level, moved by the view's offset
        g.translate( -this.level.scrollX, 0 );
        this.level.tileMap.paint( g );
        g.translate( this.level.scrollX, 0 );
    }
}
