// Stand-in for the Mato acceleration SDK (can't be had here): Base64 without line breaks.
package unnamed;

import android.util.Base64;

public final class Base64Util {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
