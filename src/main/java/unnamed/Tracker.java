/*
 * One shared instance turns each tracking call into a single info log line tagged "Tracker". Each
 * call costs only a log write and returns nothing.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Analytics front. The analytics service can't be had, so screens, events and sessions are
 * recorded in the app's log only.
 */
public class Tracker {
    private static final String TAG = "Tracker";
    private static final Tracker instance = new Tracker();

    public static Tracker getInstance() {
        return instance;
    }

    public void startup(Context context) {
        Log.i(TAG, "startup " + context.getPackageName());
    }

    public void startSession(Context context) {
        // Logs the context's simple class name, e.g. that of the activity starting or ending the
        // session.
        Log.i(TAG, "startSession " + context.getClass().getSimpleName());
    }

    public void endSession(Context context) {
        Log.i(TAG, "endSession " + context.getClass().getSimpleName());
    }

    /**
     * Records the screen now shown, e.g. ".SR2.info.3.1234".
     */
    public void trackScreen(Context context, String screen) {
        Log.i(TAG, "screen " + screen);
    }

    public void trackEvent(Context context, String category, String action) {
        // Both trackEvent overloads funnel into trackEventWithLabel; a null label is left out of
        // the line.
        trackEventWithLabel(context, category, action, null);
    }

    public void trackEvent(Context context, String category, String action, String label) {
        trackEventWithLabel(context, category, action, label);
    }

    public void trackEventWithLabel(Context context, String category, String action, String label) {
        // E.g. category "photo", action "like" and label "feed" log "event photo / like / feed";
        // without a label the line is "event photo / like".
        Log.i(TAG, "event " + category + " / " + action + (label != null ? " / " + label : ""));
    }
}
