/*
 * Caches the chosen LanguageCode in memory and mirrors it to a private preferences file. Reads
 * come from the cached value, and refresh reloads it from the file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvitix.snap.pojo.language.UILanguage;

/**
 * Keeps the UI language the user chose, in SharedPreferences. English until one is chosen.
 */
public class LanguageManager {
    private static final String PREFS_NAME = "language_pref";
    private static final String KEY_LANG_CODE = "lang_code";
    private static LanguageManager instance;

    private final SharedPreferences prefs;
    private LanguageCode languageCode;

    public LanguageManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        refresh();
    }

    /**
     * The shared instance keeps the application context's preferences. The public constructor
     * makes separate instances that share the file but not the cached value.
     */
    public static synchronized LanguageManager getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Re-reads the stored language.
     */
    public void refresh() {
        languageCode = LanguageCode.fromLangCode(prefs.getString(KEY_LANG_CODE, null));
    }

    public LanguageCode getLanguageCode() {
        return languageCode;
    }

    public UILanguage getCurrentLanguage() {
        return new UILanguage(languageCode.getLangCode(), languageCode.getDisplayName());
    }

    public void setLanguage(UILanguage language) {
        // The code passes through fromLangCode first, so an unknown code is stored as English's
        // code and the cache and the file agree. apply writes in the background, while the cache
        // changes at once.
        languageCode = LanguageCode.fromLangCode(language.getLangCode());
        prefs.edit().putString(KEY_LANG_CODE, languageCode.getLangCode()).apply();
    }
}
