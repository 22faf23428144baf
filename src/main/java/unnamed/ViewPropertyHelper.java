package unnamed;

import android.view.View;

/**
 * Reads and sets scale and position of a {@link android.view.View},
 * going through {@link ViewPropertyCompat} when it is in use.
 */
public final class ViewPropertyHelper {

    /**
     * Every method checks useCompat on each call, so a change to the flag affects the next call.
     * Scale values are read only; X and Y can be read and set.
     */
    public static float getScaleX(View view) {
        return ViewPropertyCompat.useCompat
                ? ViewPropertyCompat.forView(view).getScaleX()
                : LegacyViewPropertyImpl.getScaleX(view);
    }

    public static float getScaleY(View view) {
        return ViewPropertyCompat.useCompat
                ? ViewPropertyCompat.forView(view).getScaleY()
                : LegacyViewPropertyImpl.getScaleY(view);
    }

    public static float getX(View view) {
        return ViewPropertyCompat.useCompat
                ? ViewPropertyCompat.forView(view).getX()
                : LegacyViewPropertyImpl.getX(view);
    }

    public static void setX(View view, float value) {
        if (ViewPropertyCompat.useCompat) {
            ViewPropertyCompat.forView(view).setX(value);
        } else {
            LegacyViewPropertyImpl.setX(view, value);
        }
    }

    public static float getY(View view) {
        return ViewPropertyCompat.useCompat
                ? ViewPropertyCompat.forView(view).getY()
                : LegacyViewPropertyImpl.getY(view);
    }

    public static void setY(View view, float value) {
        if (ViewPropertyCompat.useCompat) {
            ViewPropertyCompat.forView(view).setY(value);
        } else {
            LegacyViewPropertyImpl.setY(view, value);
        }
    }

    /**
     * Legacy implementation
     */
    static final class LegacyViewPropertyImpl {

        static float getScaleX(View view) {
            return view.getScaleX();
        }

        static float getScaleY(View view) {
            return view.getScaleY();
        }

        static float getX(View view) {
            return view.getX();
        }

        static void setX(View view, float value) {
            view.setX(value);
        }

        static float getY(View view) {
            return view.getY();
        }

        static void setY(View view, float value) {
            view.setY(value);
        }

    }

}
