/*
 * Starts crash reporting and registers the device for push messages.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.pojo.snap.legacy.SendDeviceTokenPojo;

import java.util.HashMap;

/**
 * Static helpers for crash reporting and push registration.
 */
public class ThirdPartyHelper {

    public static void startCrashReporting(Context context) {
        // The agent is started with the application context rather than whatever context the
        // caller passed.
        context = context.getApplicationContext();

        NewRelic.withApplicationToken("YOUR_NEWRELIC_APP_TOKEN")
                .start(context);
    }

    /**
     * The context must be an Activity, or the cast for PushRegistrar.registerForPush throws ClassCastException.
     */
    public static void registerForPush(final Context context) {
        PushIntentFactory intentFactory = new PushIntentFactory();
        // PushRegistrar.initialize returns the parameters that registerForPush needs below, so
        // this call has to come first.
        HashMap<String, String> parameters = PushRegistrar.getInstance().initialize(context,
                null,
                R.drawable.ic_dialog_logo,
                R.drawable.ic_dialog_logo,
                intentFactory,
                new PushTokenCallback() {

                    @Override
                    public boolean onToken(String token) {
                        // The token is sent with the user's living city and the region that city
                        // belongs to, both looked up at the moment the token arrives.
                        int cityId = CityManager.getInstance(context).getLivingCityId();
                        int regionId = CityManager.getInstance(context).getRegionIdByCityId(cityId);
                        // The language is always sent as "en", whatever the app's current language
                        // setting is.
                        SnapLegacyApiManager.getInstance().sendDeviceToken(context, cityId, regionId, "en", token, DeviceIdProvider.getDeviceId(context), ServerConfig.PushProvider.JPUSH, new ApiCallback<SendDeviceTokenPojo>() {

                            // Both results are ignored; a failed send is not retried from here.
                            @Override
                            public void onSuccess(int httpStatus, int errorCode, byte[] rawData, SendDeviceTokenPojo data) {

                            }

                            @Override
                            public void onFailure(int httpStatus, int errorCode, Exception e, SendDeviceTokenPojo data) {

                            }

                        });

                        // The token is reported as handled as soon as the send request starts,
                        // before any reply comes back.
                        return true;
                    }

                });
        PushRegistrar.getInstance().registerForPush((Activity)context, parameters);
    }
}
