/*
 * Turns a byte array into hex text two characters per byte.
 */
package unnamed;

/**
 * Bytes as lower-case hex text.
 */
public final class ByteEncoder {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Example: byte 0xA7 gives HEX[10] 'a' and HEX[7] '7'; the mask drops the bits that
            // sign extension adds to negative bytes.
            sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return sb.toString();
    }
}
