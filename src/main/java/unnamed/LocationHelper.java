/*
 * Thin subclass of LocationTracker whose methods pass straight through to the tracker's own calls.
 */
package unnamed;

import android.content.Context;

import com.norvitix.snap.locations.SnapLocation;

/**
 * The app-wide LocationTracker, with the names its screens call it by.
 */
public class LocationHelper extends LocationTracker {

    public LocationHelper(Context context) {
        super(context);
    }

    public static synchronized LocationHelper getInstance(Context context) {
        // The shared instance lives in LocationTracker; a stored tracker that isn't a
        // LocationHelper is replaced, so the cast below can't fail.
        if (!(instance instanceof LocationHelper)) {
            instance = new LocationHelper(context.getApplicationContext());
        }
        return (LocationHelper) instance;
    }

    public SnapLocation getLastLocation() {
        return getBestLocation();
    }

    public boolean isLocationEnabled() {
        return isAnyProviderEnabled();
    }

    public void refresh() {
        refreshLocationIfStale();
    }

    public void refreshLocation() {
        refreshLocationIfStale();
    }

    public void requestLocation() {
        // No callback, with stopAfter set.
        requestSingleLocation(null, true);
    }

    public void requestLocation(LocationCallback callback, boolean stopAfter) {
        requestSingleLocation(callback, stopAfter);
    }
}
