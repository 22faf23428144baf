package unnamed;

import android.content.Context;
import android.text.TextUtils;

/** Keeps the two stored credential strings in memory once they have been loaded.
 * */
public class LoginCredentialsCache {

    /**
     * Slot 0 and slot 1 hold the two strings; the array is static and shared by all callers.
     */
    private static String[] cachedCredentials;

    static {
        cachedCredentials = new String[2];
    }

    /**
     * Returns the cached credentials, loading them from the credentials store when the cache is incomplete.
     * @param c Context used to reach the credentials store.
     * @return Array of the two credential strings, or null if they could not be loaded.
     * */
    public static String[] getCredentials(Context c) {
        // Reloads whenever either slot is null or empty.
        if (TextUtils.isEmpty(cachedCredentials[0]) || TextUtils.isEmpty(cachedCredentials[1])) {
            if (c != null) {

                String[] credentials = CredentialsStore.getInstance(c).loadCredentials();
                if (credentials != null) {

                    cachedCredentials[0] = credentials[0];
                    cachedCredentials[1] = credentials[1];
                    // Returns the cache array itself, so a caller that changes it changes the
                    // cache.
                    return cachedCredentials;
                }
            }
            // Null when the context is null or the store returns null; the cache is left as it
            // was.
            return null;
        }
        return cachedCredentials;
    }
}
