/**
 * 
 * A positioned object with bounds.
 *
 * @see Rect
 */
public class Sprite {

    /**
     * The position and size
     */
    Rect bounds = new Rect();

    /**
     * The bounds are all zero until set.
     */
    public Sprite() {
    }

    /**
     * Moves only. The width and height stay as they are.
     */
    public final void setPosition( int x, int y ) {
        this.bounds.x = x;
        this.bounds.y = y;
    }

    public final int getY() {
        return this.bounds.y;
    }

    public int getHeight() {
        return this.bounds.height;
    }
}
