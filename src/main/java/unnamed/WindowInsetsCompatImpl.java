/*
 * Adapts a platform WindowInsets to WindowInsetsCompat by reading its four system-window insets.
 * Replacement values produce a new adapter around the insets returned by
 * replaceSystemWindowInsets.
 */
package unnamed;

import android.view.WindowInsets;

class WindowInsetsCompatImpl extends WindowInsetsCompat {
    private final WindowInsets insets;

    WindowInsetsCompatImpl(WindowInsets insets) {
        this.insets = insets;
    }

    @Override
    public int getLeft() {
        return insets.getSystemWindowInsetLeft();
    }

    @Override
    public int getTop() {
        return insets.getSystemWindowInsetTop();
    }

    @Override
    public int getRight() {
        return insets.getSystemWindowInsetRight();
    }

    @Override
    public int getBottom() {
        return insets.getSystemWindowInsetBottom();
    }

    @Override
    public WindowInsetsCompat replaceInsets(int left, int top, int right, int bottom) {
        // The wrapped WindowInsets is left as it is; the result wraps the new instance.
        return new WindowInsetsCompatImpl(insets.replaceSystemWindowInsets(left, top, right, bottom));
    }

    WindowInsets getWindowInsets() {
        return insets;
    }

}
