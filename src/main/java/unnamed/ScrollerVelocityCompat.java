/*
 * Returns an OverScroller's current velocity; passing any other object throws ClassCastException.
 */
package unnamed;

import android.widget.OverScroller;

class ScrollerVelocityCompat {
    public static float getVelocity(Object scroller) {
        return ((OverScroller) scroller).getCurrVelocity();
    }
}
