/*
 * Builds a sprite cut into 16-by-16 frames of the given image, picks its starting frame and frame
 * row from the variant, places it at x and y, and marks it alive, visible and unflipped.
 */
import javax.microedition.lcdui.Image;

/**
 * 
 * A 16x16 animated object whose starting frame depends on its variant.
 *
 * @see AnimatedSprite
 */
public final class Creature extends AnimatedSprite {

    boolean alive;
    boolean visible;
    boolean flipped;
    int variant;
    int frameRow;

    public Creature( Image i, int x, int y, int cw, int ch, int var ) {
        super( i, 16, 16 );
        this.variant = var;
        // Variants 0 to 4 start on frames 0, 2, 3, 4 and 5; any other variant keeps frame 0 from
        // the superclass constructor and frameRow at its default 0.
        if ( this.variant == 0 ) {
            this.setFrame( 0 );
            this.frameRow = 0;
        } else if ( this.variant == 1 ) {
            this.setFrame( 2 );
            this.frameRow = 1;
        } else if ( this.variant == 2 ) {
            this.setFrame( 3 );
            this.frameRow = 1;
        } else if ( this.variant == 3 ) {
            this.setFrame( 4 );
            this.frameRow = 1;
        } else if ( this.variant == 4 ) {
            this.setFrame( 5 );
            this.frameRow = 2;
        }
        this.setPosition( x, y );
        this.alive = true;
        this.visible = true;
        this.flipped = false;
    }
}
