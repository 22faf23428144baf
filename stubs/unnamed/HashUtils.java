// Stand-in for the Mato acceleration SDK (can't be had here): MD5 of text or bytes, as lowercase hex.
package unnamed;

import java.security.MessageDigest;

public final class HashUtils {
    public static String hash(String text) {
        return text == null ? null : hash(text.getBytes());
    }

    public static String hash(byte[] data) {
        try {
            return ByteEncoder.encode(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            return null;
        }
    }
}
