/*
 * Writes one debug line to the Android log each time a screen calls initialize.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

/**
 * Per-screen start-up hook of the base activity; it records the screen's creation in the log.
 */
public class ActivityInitializer {

    public static void initialize(Activity activity) {
        // Logs the runtime class, so a subclass of an activity shows under its own full name.
        Log.d("ActivityInitializer", "created " + activity.getClass().getName());
    }
}
