package fisher.man.util;

/**
 * Log of the provider: 0 trace, 2 error, 3 exception.
 * Prints to System.err the messages at and above LEVEL.
 */
public class FMLog {
    public static int LEVEL = 2;

    public static void printString(int level, String text) {
        if (level < LEVEL)
            return;
        System.err.println(text);
    }

    public static void printHex(int level, String title, byte[] data, int off, int len) {
        if (level < LEVEL)
            return;
        StringBuilder buffer = new StringBuilder(title);
        for (int i = 0; data != null && i < len; i++) {
            buffer.append(String.format("%02x", data[off + i] & 0xff));
        }
        System.err.println(buffer.toString());
    }
}
