/*
 * Stores a grid of tile values and a parallel grid of integer flags, both indexed [column][row],
 * over a tileset image cut into fixed-size tiles. setTile and setFlag fill the grids; collidesFlag
 * and collidesFlagAt test a sprite's box, optionally offset, against cells carrying a given flag;
 * paint draws the cells that fall inside the current clip. Tile 0 is empty, positive values are
 * 1-based tileset indices, and negative values are looked up in tileObjects.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * Tilemap implementation.
 * 
 * @see Sprite
 * @see ObjectList
 */
public final class TileMap extends Sprite {

    private int rows;
    private int columns;
    private int tileWidth;
    private int tileHeight;
    private int[][] tiles;
    private int[][] flags;
    private Image tileset;
    /**
     * Number of whole tiles across the tileset image, used to turn a tile index into source
     * coordinates.
     */
    private int tilesPerRow;
    /**
     * Holds Integer tile values referenced by negative entries in tiles; entry -k reads item k-1.
     */
    private ObjectList tileObjects;

    /**
     * m is the column count and r the row count; w and h are the tile size in pixels.
     */
    public TileMap( int m, int r, Image i, int w, int h ) {
        super();
        
        // Set custom members
        this.columns = m;
        this.rows = r;
        this.tiles = new int[m][r];
        this.flags = new int[m][r];
        this.tileset = i;
        // Integer division drops any partial tile at the right edge, so a 100-pixel-wide tileset
        // with 16-pixel tiles gives 6.
        this.tilesPerRow = i.getWidth() / w;

        // Set initial tiles
        for ( int x = m - 1; x >= 0; x-- ) {
            for ( int y = r - 1; y >= 0; y-- ) {
                this.tiles[x][y] = 0;
            }
        }

        // Set initial members
        this.tileHeight = h;
        this.tileWidth = w;
        // Bounds cover the whole grid in pixels, so 100 columns of 16-pixel tiles give a width of
        // 1600.
        this.bounds.width = m * w;
        this.bounds.height = r * h;
        this.tileObjects = new ObjectList();
    }

    /**
     * Cells outside the grid throw ArrayIndexOutOfBoundsException, as no range check is made.
     */
    public final void setTile( int cellX, int cellY, int tile ) {
        this.tiles[cellX][cellY] = tile;
    }

    public final void setFlag( int cellX, int cellY, int flag ) {
        this.flags[cellX][cellY] = flag;
    }

    /**
     * Converts the sprite's box to a cell range relative to the map origin, scans it column by
     * column and returns true at the first flagged cell whose tile rectangle intersects the
     * sprite.
     */
    public final boolean collidesFlag( Sprite s, int flag ) {
        // Calculate range of checking
        int startX = Math.max( 0, ( s.bounds.x - bounds.x ) / tileWidth );
        int startY = Math.max( 0, ( s.bounds.y - bounds.y ) / tileHeight );
        // The range reaches one cell past the sprite's size in tiles to catch boxes straddling
        // cell edges, clamped to the last column or row; a sprite at map-relative x 40 and 16
        // wide, with 16-pixel tiles, scans columns 2 to 4.
        int endX = Math.min( startX + ( s.bounds.width / tileWidth ) + 1, columns - 1 );
        int endY = Math.min( startY + ( s.bounds.height / tileHeight ) + 1, rows - 1 );
        // tileX and tileY hold the pixel position of the current cell, advanced by one tile per
        // step.
        int tileX = bounds.x + startX * tileWidth;

        // Check for each tile
        for ( int x = startX; x <= endX; x++ ) {
            // Restarts at the top of the range for every column.
            int tileY = bounds.y + startY * tileHeight;
            for ( int y = startY; y <= endY; y++ ) {
                if ( flags[x][y] == flag ) {
                    if ( s.bounds.intersects( tileX, tileY, tileWidth, tileHeight ) ) {
                        return true;
                    }
                }
                tileY += tileHeight;
            }
            tileX += tileWidth;
        }
        
        // No collision
        return false;
    }

    /**
     * Same scan as collidesFlag, but for a w-by-h box at the sprite's position shifted by x and y
     * instead of the sprite's own box.
     */
    public final boolean collidesFlagAt( Sprite s, int flag, int x, int y, int w, int h ) {
        // Calculate range of checking
        int startX = Math.max( 0, ( s.bounds.x + x - bounds.x ) / this.tileWidth );
        int startY = Math.max( 0, ( s.bounds.y + y - bounds.y ) / this.tileHeight );
        int endX = Math.min( startX + ( w / this.tileWidth ) + 1, columns - 1 );
        int endY = Math.min( startY + ( h / this.tileHeight ) + 1, this.rows - 1 );
        int tileX = bounds.x + startX * this.tileWidth;

        // Check for each tile
        for ( int col = startX; col <= endX; col++ ) {
            int tileY = bounds.y + startY * this.tileHeight;
            for ( int row = startY; row <= endY; row++ ) {
                if ( this.flags[col][row] == flag ) {
                    // Overlap of the offset sprite area with the tile
                    Rect r = s.bounds;
                    // Both comparisons are inclusive, so edges that only touch count as overlap.
                    if ( r.x + x <= tileX + this.tileWidth && r.x + x + w >= tileX
                            && r.y + y <= tileY + this.tileHeight && r.y + y + h >= tileY ) {
                        return true;
                    }
                }
                tileY += this.tileHeight;
            }
            tileX += this.tileWidth;
        }

        // No collision
        return false;
    }

    /**
     * Draws each visible cell through its own one-tile clip, then restores the caller's clip.
     */
    public final void paint( Graphics g ) {
        // Get clip area
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        // Break out, if nothing to draw
        if ( !bounds.intersects( clipX, clipY, clipW, clipH ) ) {
            return;
        }

        // Calculate range of checking
        int startX = Math.max( 0, ( clipX - bounds.x ) / tileWidth );
        int startY = Math.max( 0, ( clipY - bounds.y ) / tileHeight );
        int endX = Math.min( startX + ( clipW / tileWidth ) + 1, columns - 1 );
        int endY = Math.min( startY + ( clipH / tileHeight ) + 1, rows - 1 );

        // Check for each tile
        for ( int x = startX; x <= endX; x++ ) {
            for ( int y = startY; y <= endY; y++ ) {
                // Get tile
                int tile = tiles[x][y];
                if ( tile == 0 ) {
                    continue;
                }
                // A negative tile is an indirection: -1 reads tileObjects entry 0, and get throws
                // if that entry is missing or null.
                if ( tile < 0 ) {
                    tile = ( ( Integer )this.tileObjects.get( ( -tile ) - 1 ) ).intValue();
                }

                // Calculate clip
                g.setClip(
                    bounds.x + x * this.tileHeight,
                    bounds.y + y * this.tileHeight,
                    tileWidth, tileHeight
                );

                // Set tile
                tile--;
                // After the decrement, tile 7 with 4 tiles per row and 16-pixel tiles reads source
                // (32,16); the tileset is drawn shifted back by that offset so only the chosen
                // tile shows through the one-tile clip.
                int srcX = ( tile % tilesPerRow ) * tileWidth;
                int srcY = ( tile / tilesPerRow ) * tileHeight;

                // Draw tile
                g.drawImage(
                    tileset,
                    bounds.x + x * this.tileHeight - srcX,
                    bounds.y + y * this.tileHeight - srcY,
                    Graphics.TOP | Graphics.LEFT
                );
            }
        }

        // Clear clipping
        g.setClip( clipX, clipY, clipW, clipH );
    }   
}
