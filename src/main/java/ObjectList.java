/**
 * 
 * A list containing generic objects for game usage.
 *
 * @see NullPointerException
 */
public final class ObjectList {
    
    /**
     * The holder array
     */
    private Object[] items = new Object[ 4 ];

    /**
     * The size of the list
     */
    private int count = 0;
    
    /**
     * The backing array always has length 4.
     */
    public ObjectList() {
        // Call the constructor with a const arg
        this( 4 );
    }

    /**
     * The argument is ignored.
     */
    private ObjectList( int n ) { 
    }

    /**
     * Throws IndexOutOfBoundsException for n outside 0..count-1 and NullPointerException for an
     * empty slot, so it never returns null.
     */
    public final Object get( int n ) {
        // Test the list for the index
        if ( n < 0 || n >= count ) {
            throw new IndexOutOfBoundsException( 
                new StringBuffer().append( "list[" ).append( n ).append( "]\tis out of bounds (max " ).append( count ).append( ")" ).toString() );
        } else if ( items[n] == null ) {
            throw new NullPointerException( 
                new StringBuffer().append( "list[" ).append( n ).append( "] is null" ).toString() );
        } else {
            // Return the given object
            return items[n];
        }
    }
}
