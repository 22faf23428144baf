/*
 * Keeps the session in static fields that every screen shares. Setters change only memory; save
 * writes the auth token, access token and guest flag to the auth_session preferences,
 * restoreSession reads them back, and clear empties both memory and storage. Changes made after
 * the last save are lost when the process ends, so save must follow any change that has to last.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Tokens of the current session, kept in SharedPreferences: the auth token from log-on (or the
 * guest token), the OAuth access token bought with it, and whether the session is a guest's.
 */
public class AuthSession {
    private static final String PREFS_NAME = "auth_session";
    private static String authToken;
    private static String accessToken;
    private static boolean guest;

    public static String getAuthToken() {
        return authToken;
    }

    public static void setAuthToken(String token) {
        authToken = token;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void setAccessToken(String token) {
        accessToken = token;
    }

    /**
     * True for a guest session, whose user must log in to act (like, follow, comment, bookmark).
     */
    public static boolean isGuest() {
        return guest;
    }

    public static void setGuest(boolean isGuest) {
        guest = isGuest;
    }

    /**
     * No access token is held, so one has to be fetched before user calls.
     */
    public static boolean isExpired() {
        // Only a missing token counts; a token that is held never expires here by time.
        return accessToken == null;
    }

    public static void save(Context context) {
        // apply writes in the background; the fields already hold the new values.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("auth_token", authToken)
                .putString("access_token", accessToken)
                .putBoolean("guest", guest)
                .apply();
    }

    /**
     * Loads the saved session, dropping unsaved changes.
     */
    public static void restoreSession(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // null when nothing was saved; guest then defaults to false.
        authToken = prefs.getString("auth_token", null);
        accessToken = prefs.getString("access_token", null);
        guest = prefs.getBoolean("guest", false);
    }

    public static void clear(Context context) {
        authToken = null;
        accessToken = null;
        guest = false;
        // Clears every key in the file, not just the three written by save.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
