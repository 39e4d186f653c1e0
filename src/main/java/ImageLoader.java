import javax.microedition.lcdui.Image;

/**
 * Image loader class.
 *
 * This class contains a single static function, which tries to load an image from 
 * the specified resource path.
 */
public final class ImageLoader {   
    
    /**
     * Any failure prints the path and exception and returns null, so callers must handle a null
     * image.
     */
    public static Image loadImage( String path ) {
        // Try to load image
        try {
            return Image.createImage( path );
        } catch ( Exception ex ) {
            // Print error message
            System.out.println( path + ex );
            return null;
        }
    }
}
