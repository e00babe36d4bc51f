/*
 * Static helpers that read values from a DataInputStream and return 0 or false instead of throwing
 * when a read fails.
 */
package unnamed;

import java.io.DataInputStream;

public final class DataReader {

    public static byte readByte(DataInputStream is) {
        try {
            return is.readByte();
        } catch (Exception ex) {
            return 0;
        }
    }

    public static boolean readBoolean(DataInputStream is) {
        try {
            return is.readBoolean();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns the count that skip reports, which may be less than asked, or 0 on error.
     */
    public static long skipBytes(long bytes, DataInputStream is) {
        try {
            return is.skip(bytes);
        } catch (Exception ex) {
            return 0L;
        }
    }

    /**
     * Little-endian, unlike DataInputStream.readShort: bytes 0x34 then 0x12 give 0x1234.
     */
    public static short readShort(DataInputStream is) {
        try {
            byte low = is.readByte();
            byte high = is.readByte();
            short result = 0;
            result = (short) (result | high & 0xFF);
            result = (short) (result << 8);
            result = (short) (result | low & 0xFF);
            return result;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Little-endian: the first byte read is the lowest, so 01 00 00 00 gives 1.
     */
    public static int readInt(DataInputStream is) {
        try {
            byte byte0 = is.readByte();
            byte byte1 = is.readByte();
            byte byte2 = is.readByte();
            byte byte3 = is.readByte();
            int result = 0;
            result = result | (byte3 & 0xFF);
            result = result << 8;
            result = result | (byte2 & 0xFF);
            result = result << 8;
            result = result | (byte1 & 0xFF);
            result = result << 8;
            result = result | (byte0 & 0xFF);
            return result;
        } catch (Exception ex) {
            return 0;
        }
    }
}
