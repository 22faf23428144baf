/*
 * Caches the server's living-city list in memory and in a file in the app's files folder, and
 * saves the checksum it was fetched for through SettingsStore. Callers pass the server's current
 * checksum to isUpdateNeeded and, when it returns true, fetch the list and hand the reply to
 * saveCityList. getCityList reads the list and loads the file lazily on first use. The API token
 * and the UI language list are served alongside, with the token kept in SettingsStore.
 */
package unnamed;

import android.content.Context;

import com.norvitix.snap.lib.network.models.api.LivingCitiesApiModel;
import com.norvitix.snap.pojo.language.UILanguage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The living-city list saved from the server (with its checksum and the server's API token), and
 * the UI languages.
 */
public class CountryRepository {
    private static final String CITY_LIST_FILE = "living_cities.json";
    private static CountryRepository instance;

    private final Context context;
    /**
     * Null until a load or save succeeds; getCityList and saveCityList guard it with the instance
     * lock.
     */
    private LivingCitiesApiModel cityList;

    private CountryRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CountryRepository getInstance(Context context) {
        if (instance == null) {
            instance = new CountryRepository(context);
        }
        return instance;
    }

    /**
     * The saved list, or fallback (an empty list when null) while none has been saved.
     */
    public synchronized LivingCitiesApiModel getCityList(Context context, LivingCitiesApiModel fallback) {
        // A failed read leaves cityList null, so the next call reads the file again.
        if (cityList == null) {
            File file = new File(this.context.getFilesDir(), CITY_LIST_FILE);
            if (file.exists()) {
                try {
                    byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
                    cityList = LivingCitiesApiModel.parse(new JSONObject(new String(bytes, "UTF-8")));
                } catch (IOException | JSONException e) {
                    AppLogger.logException("CountryRepository", e);
                }
            }
        }
        if (cityList != null) {
            return cityList;
        }
        // The fallback is returned but not kept, so a later call still checks the file.
        return fallback != null ? fallback : new LivingCitiesApiModel();
    }

    /**
     * Keeps the server's reply and the checksum it was fetched for; a reply that does not parse is
     * not saved.
     */
    public synchronized void saveCityList(String json, String checksum) {
        try {
            // Parsing comes first, so a reply that does not parse never overwrites the file or the
            // copy in memory.
            LivingCitiesApiModel parsed = LivingCitiesApiModel.parse(new JSONObject(json));
            try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), CITY_LIST_FILE))) {
                out.write(json.getBytes("UTF-8"));
            }
            cityList = parsed;
            // The checksum is saved last: if writing the file throws, the old checksum stays and
            // isUpdateNeeded keeps asking for the list.
            SettingsStore.getInstance(context).putSetting(SettingsStore.SettingKey.CL_CurrentCityListChecksum, checksum);
        } catch (IOException | JSONException e) {
            AppLogger.logException("CountryRepository", e);
        }
    }

    /**
     * True when no list is saved or the saved one was fetched for another checksum.
     */
    public boolean isUpdateNeeded(String checksum) {
        String saved = SettingsStore.getInstance(context).getSetting(SettingsStore.SettingKey.CL_CurrentCityListChecksum, null);
        // Example: a saved checksum of "a1" and a server checksum of "a1" still give true when the
        // file is gone, as does any different or missing checksum.
        return saved == null || !saved.equals(checksum) || !new File(context.getFilesDir(), CITY_LIST_FILE).exists();
    }

    public void setApiToken(String apiToken) {
        SettingsStore.getInstance(context).putSetting(SettingsStore.SettingKey.TK_ApiToken, apiToken);
    }

    public List<UILanguage> getLanguages() {
        List<UILanguage> languages = new ArrayList<>();
        for (LanguageCode code : LanguageCode.values()) {
            // One entry per LanguageCode constant in declaration order, in a new list on each
            // call.
            languages.add(new UILanguage(code.getLangCode(), code.getDisplayName()));
        }
        return languages;
    }
}
