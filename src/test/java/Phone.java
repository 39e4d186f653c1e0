import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once in MicroEmulator's headless device, for the tests.
 */
final class Phone {

    /**
     * Synchronized, so test classes starting together launch the emulator only once.
     */
    static synchronized GameCanvas start() throws InterruptedException {
        if ( Game.instance == null ) {
            Headless.main( new String[] { "--usesystemclassloader", "Game" } );
        }
        // The display shows the canvas through its event thread
        for ( int n = 0; n < 100 && Display.getDisplay( Game.instance ).getCurrent() == null; n++ ) {
            Thread.sleep( 50 );
        }
        return ( GameCanvas )Display.getDisplay( Game.instance ).getCurrent();
    }
}
