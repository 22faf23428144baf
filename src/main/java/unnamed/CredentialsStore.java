/*
 * Reads the auth and access tokens from the auth_session preferences and returns them only as a
 * pair.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved session credentials as AuthSession stores them: auth token and access token.
 */
public class CredentialsStore {
    private final Context context;

    private CredentialsStore(Context context) {
        this.context = context;
    }

    public static CredentialsStore getInstance(Context context) {
        // Returns a new object on every call; it holds no state beyond the context, so any
        // instance serves as well as another.
        return new CredentialsStore(context);
    }

    /**
     * Both tokens, or null when either is not saved.
     */
    public String[] loadCredentials() {
        SharedPreferences prefs = context.getSharedPreferences("auth_session", Context.MODE_PRIVATE);
        String authToken = prefs.getString("auth_token", null);
        String accessToken = prefs.getString("access_token", null);
        // Index 0 holds the auth token and index 1 the access token.
        return authToken == null || accessToken == null ? null : new String[]{authToken, accessToken};
    }
}
