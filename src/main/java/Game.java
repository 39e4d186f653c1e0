/*
 * Constructs the MIDlet, publishes it through the static instance field and shows a new GameCanvas
 * on its Display at construction time; the lifecycle callbacks do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 
 * The class of the MIDlet, which runs the game.
 */
public class Game extends MIDlet {
    private Display display;
    private GameCanvas canvas;
    public static Game instance = null;

    public Game() {
        instance = this;
        
        // Initialisation
        display = Display.getDisplay( this );
        canvas = new GameCanvas();
        display.setCurrent( canvas );
    }

    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp( boolean unconditional ) {
    }
}
