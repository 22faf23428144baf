package unnamed;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

/**
 * Reads and sets scale and position of a {@link android.view.View},
 * going through {@link AnimatorProxy} when it is in use.
 */
public final class ViewPropertyHelper {

    /**
     * Every method checks NEEDS_PROXY (true only before API 11) on each call.
     * Scale values are read only; X and Y can be read and set.
     */
    public static float getScaleX(View view) {
        return AnimatorProxy.NEEDS_PROXY
                ? AnimatorProxy.wrap(view).getScaleX()
                : LegacyViewPropertyImpl.getScaleX(view);
    }

    public static float getScaleY(View view) {
        return AnimatorProxy.NEEDS_PROXY
                ? AnimatorProxy.wrap(view).getScaleY()
                : LegacyViewPropertyImpl.getScaleY(view);
    }

    public static float getX(View view) {
        return AnimatorProxy.NEEDS_PROXY
                ? AnimatorProxy.wrap(view).getX()
                : LegacyViewPropertyImpl.getX(view);
    }

    public static void setX(View view, float value) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setX(value);
        } else {
            LegacyViewPropertyImpl.setX(view, value);
        }
    }

    public static float getY(View view) {
        return AnimatorProxy.NEEDS_PROXY
                ? AnimatorProxy.wrap(view).getY()
                : LegacyViewPropertyImpl.getY(view);
    }

    public static void setY(View view, float value) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setY(value);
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
