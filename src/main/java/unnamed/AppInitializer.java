/*
 * Brings the app up in a fixed order. It pushes the saved language code to every API client,
 * starts caching and crash reporting, and opens a monitored "AppInit" interaction. Inside that
 * interaction it sets up logging, restores the sessions, opens the local database and builds the
 * shared HTTP client. It then schedules the background task.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.newrelic.agent.android.NewRelic;

public class AppInitializer {
    private static boolean initialized = false;

    public static void initialize(Context context) {
        // LanguageManager is handed the application context, so the singleton never holds on to an
        // Activity passed in here.
        LanguageManager langManager = LanguageManager.getInstance(context.getApplicationContext());

        SnapApi.getInstance().setLanguage(langManager.getLanguageCode());
        SnapLegacyApiManager.getInstance().setLanguage(langManager.getLanguageCode());
        RestaurantApi.getInstance().setLanguage(langManager.getLanguageCode());

        SnapApiClient.getInstance().setLanguage(langManager.getLanguageCode());

        CacheInitializer.initialize(context);

        ThirdPartyHelper.startCrashReporting(context);

        NewRelic.startInteraction("AppInit");

        Log.e("AppInit", "Initialize logging");
        AppLogger.init(context.getApplicationContext());

        AppLogger.log("AppInit", "Restoring preferences");
        AuthSession.restoreSession(context);
        UserSession.restore(context);

        AppLogger.log("AppInit", "Restoring database");
        // This has to run before anything calls LocalDataManager.getDatabase or getOpenHelper,
        // because the helper stays null until initHelper creates it.
        LocalDataManager.getInstance(context).initHelper();

        AppLogger.log("AppInit", "Setting up networking");
        HttpClient httpClient = HttpClientFactory.create(context, new DefaultClientConfig());
        BaseApiClient.init(httpClient);

        NewRelic.endInteraction("AppInit");

        // schedule the background task
        BackgroundScheduler.getInstance().schedule(context, 2);

        initialized = true;
    }
}
