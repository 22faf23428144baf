// Stand-in for the Mato acceleration SDK (can't be had here): its stored settings, in the app's shared preferences.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class Preferences {
    private final SharedPreferences prefs;

    public Preferences(Context context) {
        prefs = context.getSharedPreferences("maa", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    // The config last saved by AppEnvironment.saveConfig.
    public String getLocalConfig() {
        return prefs.getString("config", null);
    }

    public boolean isAuthEnabled() {
        return prefs.getBoolean("auth_enabled", true);
    }

    public void setAuthEnabled(boolean enabled) {
        prefs.edit().putBoolean("auth_enabled", enabled).apply();
    }

    public void saveCipher(int value) {
        prefs.edit().putInt("wsg_support", value).apply();
    }
}
