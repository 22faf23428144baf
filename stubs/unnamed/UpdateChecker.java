// Stand-in for the app-distribution service's update check (can't be had here): the check is only
// logged.
package unnamed;

import android.app.Activity;
import android.util.Log;

/**
 * Update check against the app distribution service. That service can't be had, so the check is
 * recorded in the log only.
 */
public class UpdateChecker {

    public static void check(Activity activity, String appId) {
        Log.i("UpdateChecker", "update check for " + appId + " from " + activity.getClass().getSimpleName());
    }
}
