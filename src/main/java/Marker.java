/**
 * 
 * The position and type of an object placed on a level.
 *
 * @see LevelLoader
 */
public final class Marker {
    /**
     * In pixels. y already includes the tile map's y.
     */
    int x;
    int y;
    int type;

    public Marker( int x, int y, int type ) {
        this.x = x;
        this.y = y;
        this.type = type;
    }
}
