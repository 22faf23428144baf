/*
 * Static helpers reading a single pointer's x or y velocity directly from a VelocityTracker.
 */
package unnamed;

import android.view.VelocityTracker;

class VelocityTrackerCompat {
    public static float getXVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getXVelocity(pointerId);
    }

    public static float getYVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getYVelocity(pointerId);
    }
}
