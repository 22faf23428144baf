// Stand-in for the Mato acceleration SDK (can't be had here): AES of the text under the MD5 of the key, as Base64 (the format of its report protocol).
package unnamed;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public final class CipherUtils {
    public static String encrypt(String text, String key) throws Exception {
        if (text == null) {
            return null;
        }
        byte[] out = cipher(javax.crypto.Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String text, String key) throws Exception {
        byte[] out = cipher(javax.crypto.Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
        return new String(out, "UTF-8");
    }

    private static javax.crypto.Cipher cipher(int mode, String key) throws Exception {
        byte[] secret = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(secret, "AES"));
        return cipher;
    }
}
