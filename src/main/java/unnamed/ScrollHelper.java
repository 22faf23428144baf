/*
 * Abstract per-view scroll support: subclasses answer whether the held view can scroll each way
 * and move it to a position plus an offset.
 */
package unnamed;

import android.view.View;

/** Scroll queries and offset adjustment for one scrollable view. */
public abstract class ScrollHelper {
    protected final View view;

    public ScrollHelper(View view) {
        this.view = view;
    }

    public abstract boolean canScrollHorizontally(int direction);

    public abstract boolean canScrollVertically(int direction);

    public abstract void adjustScrollOffset(int position, int offset);
}
