/*
 * Converts density-independent sizes, dimension resources and sizes from a 320-wide design into
 * pixel values for the current screen. When no context is given, the context-checked methods
 * return 1 or a 1x1 point instead.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

public class DisplayUtils {

    /**
     * Adds 0.5 before returning so that callers who truncate get rounding. For example, dp 3 at
     * density 1.5 gives 4.5 + 0.5 = 5.0.
     */
    public static float dpToPx(Context c, int dp) {
        return c != null ? (dp * c.getResources().getDisplayMetrics().density + 0.5f) : 1f;
    }

    public static int dpToPxRounded(Context c, int dp) {
        return c != null ? Math.round(dpToPx(c, dp)) : 1;
    }

    /**
     * Equals containerSize * resourceSize / originalSize. For example, original 100, resource 20
     * and container 50 give 50 / 5 = 10.
     */
    public static int scaleSize(int originalSize, int containerSize, int resourceSize) {
        return Math.round((float) containerSize / ((float) originalSize / (float) resourceSize));
    }

    public static int dimenToPx(Context c, int id) {
        return c != null ? Math.round(c.getResources().getDimension(id)) : 1;
    }

    public static int getStatusBarHeight(Activity a) {
        if (a != null) {
            Rect rectStatus = new Rect();
            a.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectStatus);
            return rectStatus.top;
        }
        else
            return 1;
    }

    /**
     * Width is scaled from a 320-wide baseline to the screen width, and height by the same factor
     * to keep the aspect ratio. For example, 160x90 on a 720 screen gives x 360 and y 360 / 160 *
     * 90 = 202.5, rounded to 203.
     */
    public static Point scalePoint(Context c, int width, int height) {
        if (c != null) {
            Point p = new Point();
            p.x = Math.round(width / 320f * DeviceIdProvider.getScreenWidth(c));
            p.y = Math.round((float) p.x / width * height);
            return p;
        }
        else
            return new Point(1, 1);
    }

    public static int scaleByScreenWidthRounded(Context c, float v) {
        return Math.round(scaleByScreenWidth(c, v));
    }

    public static float scaleByScreenWidth(Context c, float v) {
        return v / 320f * DeviceIdProvider.getScreenWidth(c);
    }

}
