/*
 * Shows one whole image as a single-frame sprite at the given position, starting hidden and
 * uncollected, with the given type kept as kind.
 */
import javax.microedition.lcdui.Image;

/**
 * 
 * A single-image item sprite.
 *
 * @see AnimatedSprite
 */
public final class Item extends AnimatedSprite {
    int kind;
    int width;
    boolean visible;
    boolean collected;

    public Item( Image i, int x, int y, int type ) {
        super( i );
        this.width = 32;
        this.visible = false;
        this.setPosition( x, y );
        this.kind = type;
        this.collected = false;
    }
}
