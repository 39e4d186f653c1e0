/**
 * 
 * A rectangle in pixels.
 */
public final class Rect {
    int x;
    int y;
    int width;
    int height;

    /**
     * Example: x 0 width 16 meets an area starting at x 16.
     */
    public final boolean intersects( int x, int y, int w, int h ) {
        // Touching edges count
        return this.x <= x + w && this.x + this.width >= x
            && this.y <= y + h && this.y + this.height >= y;
    }
}
