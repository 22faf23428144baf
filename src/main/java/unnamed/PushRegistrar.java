package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Push registration: the push service's registration id reaches register through PushReceiver
 * and is handed to the token callback.
 */
public class PushRegistrar {
    private static final PushRegistrar instance = new PushRegistrar();
    private ShareCallback callback;

    public static PushRegistrar getInstance() {
        return instance;
    }

    /**
     * Keeps the token callback, and returns the notification icons as the push parameters.
     */
    public HashMap<String, String> getShareMap(Context context, String channel, int smallIcon, int largeIcon, IntentFactory intentFactory, ShareCallback callback) {
        this.callback = callback;
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("small_icon", String.valueOf(smallIcon));
        parameters.put("large_icon", String.valueOf(largeIcon));
        return parameters;
    }

    /**
     * Asks for push registration; the push service answers with its registration broadcast.
     */
    public void show(Activity activity, HashMap<String, String> parameters) {
        Log.i("PushRegistrar", "push registration requested by " + activity.getClass().getSimpleName() + " " + parameters);
    }

    public void register(String registrationId) {
        if (callback != null) {
            callback.onShare(registrationId);
        }
    }
}
