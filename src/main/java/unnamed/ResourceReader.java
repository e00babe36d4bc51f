/*
 * Loads bytes from a classpath resource or a byte array and hands them to parse, which subclasses
 * override to read their format through read, readByte and readShort. Each load first closes any
 * previous source.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Byte source for parsers. sourceType is 0 for none, 1 for a byte array in a StreamHolder, 2 for
 * an InputStream and 3 for another ResourceReader; read dispatches on it.
 */
public class ResourceReader {
    private byte sourceType;
    private Object source;
    /**
     * Byte count of the current source: available() at open for a resource, the array length for
     * bytes, 0 after close.
     */
    private int length;

    public ResourceReader() {
        sourceType = 0;
        source = null;
        length = 0;
    }

    /**
     * available() is taken as the size. A stream without mark support is read into memory and
     * replaced by a ByteArrayInputStream. A missing resource gives a null stream; the exception
     * that follows closes what is open, sets length to 0 and returns false.
     */
    public final boolean loadFromResource(String fileName, Object data) {
        close();
        InputStream is = null;
        try {
            System.out.println("fileName  " + fileName);
            is = getClass().getResourceAsStream(fileName);
            length = is.available();
            if (!is.markSupported()) {
                byte[] contents = new byte[length];
                is.read(contents);
                is.close();
                is = new ByteArrayInputStream(contents);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            length = 0;
            return false;
        }
        if (is.markSupported()) {
            // Marks the start with a read limit of the whole length, so the stream can be reset to
            // the beginning.
            is.mark(length);
        }
        source = is;
        sourceType = 2;
        return parse();
    }

    /**
     * A null or empty array returns false without calling parse.
     */
    public final boolean loadFromBytes(byte[] fileBuffer, Object data) {
        close();
        if (fileBuffer == null || fileBuffer.length <= 0) {
            return false;
        }
        source = new StreamHolder(this);
        (((StreamHolder) source) ).stream = new ByteArrayInputStream(fileBuffer);
        (((StreamHolder) source) ).position = 0;
        sourceType = 1;
        length = fileBuffer.length;
        return parse();
    }

    public final int getLength() {
        return length;
    }

    /**
     * With sourceType 0 or 3 nothing is closed, but the fields are reset in every case, so it can
     * be called more than once.
     */
    public final void close() {
        try {
            switch (sourceType) {
                case 1:
                    (((StreamHolder) source) ).stream.close();
                    (((StreamHolder) source) ).stream = null;
                    break;
                case 2:
                    ((InputStream) source).close();
                    break;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        sourceType = 0;
        source = null;
        length = 0;
    }

    protected boolean parse() {
        return true;
    }

    /**
     * Returns the count the source reports: 0 with no source, and -1 at the end of a stream.
     * position grows only on a positive count.
     */
    public final int read(byte[] buffer, int len) {
        int count = 0;
        switch (sourceType) {
            case 1:
                count = (((StreamHolder) source) ).stream.read(buffer, 0, len);
                if (count > 0) {
                    (((StreamHolder) source) ).position += count;
                }
                break;
            case 2:
                try {
                    count = ((InputStream) source).read(buffer, 0, len);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                count = ((ResourceReader) source).read(buffer, len);
                break;
        }
        return count;
    }

    /**
     * At the end of the data the buffer keeps its initial 0, so 0 is returned.
     */
    public final byte readByte() {
        byte[] buffer = new byte[1];
        read(buffer, 1);
        return buffer[0];
    }

    public final short readShort() {
        // Java evaluates the left operand first, so the first byte is the low one: 0x10, 0x00
        // gives 16.
        return (short) (0
                | (readByte() & 255)
                | (readByte() & 255) << 8);
    }
}
