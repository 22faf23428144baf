/*
 * Runs start-up checks on a worker intent. It fetches server info, saves the API token, then
 * broadcasts one status on the local action "broadcast_splash_screen". ForceUpdate is sent when
 * the compatibility flag is not "1". UpdateReminder is sent when the app is compatible and a
 * prompt interval parses. Otherwise it refreshes the city list if the checksum calls for it,
 * broadcasts Success, and fetches the current user when logged on with an unexpired session. A
 * failed server-info call broadcasts Fail, and every status travels as an enum ordinal.
 */
package com.norvitix.snap.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.lib.network.models.api.LivingCitiesApiModel;
import com.norvitix.snap.lib.network.pojo.snap.legacy.ServerInfoPojo;

import unnamed.ApiCallback;
import unnamed.AppLogger;
import unnamed.AuthSession;
import unnamed.CountryRepository;
import unnamed.LanguageManager;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.SnapApi;
import unnamed.SnapApiClient;
import unnamed.SnapLegacyApiManager;
import unnamed.UserSession;

public class AppAssetsUpdateIntentService extends IntentService {

    /**
     * Sent as ordinal(), so Success=0, Fail=1, ForceUpdate=2 and UpdateReminder=3; reordering or
     * inserting constants changes what receivers decode.
     */
    public enum UpdateStatus {
        Success,
        Fail,
        ForceUpdate,
        UpdateReminder
    }

    /**
     * Set in onHandleIntent before any API call; the callbacks and updateCityList read it, so
     * updateCityList must not run before onHandleIntent has assigned it.
     */
    private Context context;

    public AppAssetsUpdateIntentService() {
        super("AppAssetsUpdateIntentService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("OpenSnap", "service starting");

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // This interaction is ended at the end of the success path or in onFailure.
        NewRelic.startInteraction("service.assets.update");
        Log.d("OpenSnap", "service handling intent");

        context = getApplicationContext();

        SnapLegacyApiManager.getInstance().getServerInfo(context, new ApiCallback() {
            @Override
            public void onSuccess(int httpStatusCode, int code, byte[] payload, Object resp) {
                ServerInfoPojo result = (ServerInfoPojo) resp;
                final ServerInfoPojo.Data data = result.getRoot().getData();
                String apiToken = result.getRoot().getData().ApiToken;

                CountryRepository.getInstance(context).setApiToken(apiToken);

                // A missing flag also reads as incompatible, because only "1" passes, so it leads
                // to a ForceUpdate broadcast.
                if (!data.VersionCheck.getIsAppVerCompat()) {

                    Intent broadcastIntent = new Intent("broadcast_splash_screen");

                    broadcastIntent.putExtra("status", UpdateStatus.ForceUpdate.ordinal());
                    broadcastIntent.putExtra("url", data.VersionCheck.Url);
                    // The message is chosen by the current language code and may be null if the
                    // server sent no text for that language.
                    broadcastIntent.putExtra("message", data.VersionCheck.getMsg().toString(LanguageManager.getInstance(getApplicationContext()).getLanguageCode()));

                    LocalBroadcastManager localbroadcastHelper = LocalBroadcastManager.getInstance(context);

                    localbroadcastHelper.sendBroadcast(broadcastIntent);

                    AppLogger.logMessage("AppInit", "FORCE UPDATE message received!!!  v2.0 right now has ignored it.");

                    return;
                }
                else if(data.VersionCheck.getIsAppVerCompat() && data.VersionCheck.getPromptIntervalDays() != -1){

                    Intent broadcastIntent = new Intent("broadcast_splash_screen");

                    broadcastIntent.putExtra("status", UpdateStatus.UpdateReminder.ordinal());
                    broadcastIntent.putExtra("url", data.VersionCheck.Url);
                    broadcastIntent.putExtra("message", data.VersionCheck.getMsg().toString(LanguageManager.getInstance(getApplicationContext()).getLanguageCode()));

                    LocalBroadcastManager localbroadcastHelper = LocalBroadcastManager.getInstance(context);

                    localbroadcastHelper.sendBroadcast(broadcastIntent);

                    AppLogger.logMessage("AppInit", "FORCE UPDATE message received!!!  v2.0 right now has ignored it.");

                    return;
                }

                String cityChecksum = result.getRoot().getData().Checksums.CodeLivingCityList;

                // The repository decides from the checksum whether to download; when it says no,
                // the stored city list is left as is.
                if (CountryRepository.getInstance(context).isUpdateNeeded(cityChecksum)) {

                    updateCityList(cityChecksum);
                }

                // Success is broadcast whatever the city-list result, since that result only feeds
                // its own callbacks.
                Intent broadcastIntent = new Intent("broadcast_splash_screen");
                broadcastIntent.putExtra("status", UpdateStatus.Success.ordinal());

                LocalBroadcastManager localbroadcastHelper = LocalBroadcastManager.getInstance(context);

                localbroadcastHelper.sendBroadcast(broadcastIntent);

                // Both conditions are needed; the user fetch result is only logged and changes
                // nothing here.
                if (UserSession.isLoggedOn() && !AuthSession.isExpired()) {

                    Log.v("AppInit", "Logged on, call UserGetInfo");

                    SnapApiClient.getInstance().fetchCurrentUser(context, new ApiCallback() {
                        @Override
                        public void onSuccess(int httpStatusCode, int code, byte[] payload, Object resp) {
                            Log.v("AppInit", "UserGetInfo returned succeeded");
                        }

                        @Override
                        public void onFailure(int httpStatusCode, int errorCode, Exception e, Object resp) {
                            AppLogger.logMessage("AppInit", "UserGetInfo returned failed (HTTP " + httpStatusCode + ") (API " + errorCode + ")");
                            AppLogger.logException("AppInit", e);
                        }
                    });

                } else {
                    Log.v("AppInit", "Not logged on");
                }

                NewRelic.endInteraction("service.assets.update");
            }

            @Override
            public void onFailure(int httpStatusCode, int errorCode, Exception e, Object resp) {

                AppLogger.logMessage("AppInit", "snap.server.getinfo returns http status " + httpStatusCode);
                AppLogger.logMessage("AppInit", "snap.server.getinfo returns api status " + errorCode);
                AppLogger.logException("AppInit", e);

                NewRelic.endInteraction("service.assets.update");

                Intent intent = new Intent("broadcast_splash_screen");

                intent.putExtra("status", UpdateStatus.Fail.ordinal());

                LocalBroadcastManager localbroadcastHelper = LocalBroadcastManager.getInstance(context);

                localbroadcastHelper.sendBroadcast(intent);
            }
        });
    }

    /**
     * Downloads the living-city list and, on success, stores the raw response body together with
     * the checksum that triggered the download. On failure nothing is saved, and only the timing
     * interaction is ended.
     */
    private void updateCityList(final String checksum) {

        NewRelic.startInteraction("service.assets.update.citylist");

        SnapApi.getInstance().getLivingCities(context, new ApiCallback() {

            // The callback object is cast to LivingCitiesApiModel before being passed on, so a
            // different type would throw ClassCastException.
            @Override
            public void onSuccess(int i, int i1, byte[] bytes, Object o) {
                onCityListSuccess(i, i1, bytes, (LivingCitiesApiModel) o);
            }

            @Override
            public void onFailure(int i, int i1, Exception e, Object o) {
                onCityListFailure(i, i1, e, (LivingCitiesApiModel) o);
            }

            public void onCityListSuccess(int httpStatus, int code, byte[] bytes, LivingCitiesApiModel resp) {

                String cityList = new String(bytes);

                // The bytes are decoded with the platform default charset and saved as text paired
                // with the checksum.
                CountryRepository.getInstance(context).saveCityList(new String(bytes), checksum);

                NewRelic.endInteraction("service.assets.update.citylist");
            }

            public void onCityListFailure(int httpStatus, int code, Exception e, LivingCitiesApiModel resp) {
                NewRelic.endInteraction("service.assets.update.citylist");
            }
        });
    }
}
