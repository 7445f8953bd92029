/*
 * Reads and writes 32-bit ints as four big-endian bytes at an offset into the caller's array, e.g.
 * 0x01020304 becomes 01 02 03 04.
 */
package fisher.man.crypto.util;

/**
 * Big-endian conversions between ints and bytes.
 */
public class ByteConverter {
    public static int byteArrayToInt(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16)
                | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    public static void intToByteArray(int value, byte[] b, int off) {
        b[off] = (byte) (value >>> 24);
        b[off + 1] = (byte) (value >>> 16);
        b[off + 2] = (byte) (value >>> 8);
        b[off + 3] = (byte) value;
    }

    /**
     * b needs values.length * 4 bytes of room from off.
     */
    public static void intArrayToByteArray(int[] values, byte[] b, int off) {
        for (int i = 0; i < values.length; i++) {
            intToByteArray(values[i], b, off + 4 * i);
        }
    }
}
