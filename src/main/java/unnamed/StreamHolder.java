/*
 * Holds a byte stream and a position; neither constructor uses its arguments or sets the fields.
 */
package unnamed;

import java.io.ByteArrayInputStream;

class StreamHolder
{
    ByteArrayInputStream stream;
    int position;
    
    private StreamHolder(final ResourceReader reader, final byte tag) {
    }
    
    StreamHolder(final ResourceReader reader) {
        this(reader, (byte)0);
    }
}
