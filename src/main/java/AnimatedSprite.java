import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * Sprite to contain animated images.
 *
 * @see Sprite
 */
public class AnimatedSprite extends Sprite {
    
    /**
     * The source image, containing all frames
     */
    private Image image;
    
    /**
     * The current frame
     */
    private int frameIndex;
    
    /**
     * The number of frames
     */
    private int frameCount;  

    /**
     * The number of columns
     */
    private int columns;

    /**
     * The number of rows
     */
    private int rows;

    /**
     * The X offset of the current frame
     */
    private int offsetX;

    /**
     * The Y offset of the current frame
     */
    private int offsetY;

    /**
     * The frame order
     */
    private int[] frameOrder; 

    /**
     * A single-frame sprite covering the whole image. frameOrder stays null and frameCount is 1,
     * so setFrame skips its bounds check and paint draws the image unclipped.
     */
    public AnimatedSprite( Image i ) {
        super();
        
        // Set custom members
        this.image = i;

        // Set initial members
        this.bounds.width = i.getWidth();
        this.bounds.height = i.getHeight();
        this.frameIndex = -1;
        this.frameCount = 1;
    } 
   
    /**
     * Frames are w by h cells laid out row by row; partial cells at the right or bottom edge are
     * dropped. For example, a 64x32 image with 16x16 cells gives 4 columns, 2 rows and 8 frames.
     */
    public AnimatedSprite( Image i, int w, int h ) {
        super();
        
        // Set custom members
        this.image = i;
        
        // Set initial members
        this.bounds.width = w;
        this.bounds.height = h;
        this.columns = i.getWidth() / w;
        this.rows = i.getHeight() / h;
        this.frameCount = this.columns * this.rows;
        this.offsetY = 0;
        this.offsetX = 0;
        this.frameIndex = 0;
        this.frameOrder = null;
        
        // Create frame order
        if ( this.frameCount > 1 ) {
            // Identity order: slot n shows cell n. Reordering this array changes playback without
            // touching the image.
            this.frameOrder = new int[this.frameCount];
            for ( int n = this.frameCount - 1; n >= 0; n-- ) {
                this.frameOrder[n] = n;
            }
        }
    } 
    
    /**
     * Only multi-frame sprites reject n outside 0..frameCount-1. With 4 columns of 16x16, frame 5
     * maps to offsetX 16 and offsetY 16.
     */
    public final void setFrame( int n ) {
        // Check index
        if ( this.frameCount > 1 && ( n < 0 || n >= frameOrder.length ) ) {
            throw new IndexOutOfBoundsException( "Sprite#setFrame(" + n + "), given index is out of bounds!" );
        }

        // Set frame number
        this.frameIndex = n;

        // Calculate offsets
        if ( this.frameCount > 1 ) {
            n = this.frameOrder[ this.frameIndex ];
            this.offsetX = ( n % columns ) * this.bounds.width;
            this.offsetY = ( n / columns ) * this.bounds.height;
        }
    }

    public final int getFrame() {
        return frameIndex;
    }

    public final void nextFrame() {
        // Wraps to 0 after the last frame; a single-frame sprite goes from -1 to 0.
        setFrame( ( frameIndex + 1 ) % frameCount );
    }

    public final boolean collides( AnimatedSprite as ) {
        Rect own = this.bounds;
        Rect other = as.bounds;
        // Comparisons are inclusive, so sprites whose edges only touch still count as colliding.
        return own.x <= other.x + other.width && own.x + own.width >= other.x
            && own.y <= other.y + other.height && own.y + own.height >= other.y;
    }

    public final boolean collidesRect( AnimatedSprite as, int x, int y, int w, int h ) {
        // The x, y offsets are relative to the other sprite's position, and w, h replace its size.
        return this.bounds.intersects( as.bounds.x + x, as.bounds.y + y, w, h );
    }

    public final void paint( Graphics g ) {
        if ( frameCount > 1 ) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            // The clip limits drawing to one cell, and the image is shifted so the chosen frame
            // lands on the bounds. The caller's clip is restored afterwards.
            g.setClip( this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height );
            g.drawImage( image, this.bounds.x - offsetX, this.bounds.y - offsetY, Graphics.TOP | Graphics.LEFT );
            g.setClip( clipX, clipY, clipW, clipH );
        } else {
            g.drawImage( image, this.bounds.x, this.bounds.y, Graphics.TOP | Graphics.LEFT );
        }
    }
}
