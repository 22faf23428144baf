/*
 * Sends messages to the Android log at info, debug, warning or error level. init replaces the
 * default tag and also starts StorageUtil, so it belongs early in app start-up.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * The app's log: messages go to the Android log, untagged ones under the app's package name.
 */
public class AppLogger {
    /**
     * "Snap" until init sets the package name; only warn uses it.
     */
    private static String defaultTag = "Snap";

    public static void init(Context context) {
        defaultTag = context.getPackageName();
        StorageUtil.init(context);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * Same as log, at info level.
     */
    public static void logMessage(String tag, String message) {
        log(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String message) {
        Log.w(defaultTag, message);
    }

    public static void logException(String tag, Throwable t) {
        // The message is the throwable's toString, or "null" when t is null.
        Log.e(tag, String.valueOf(t), t);
    }
}
