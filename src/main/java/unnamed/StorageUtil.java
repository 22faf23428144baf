/*
 * Holds the application context once init has run, so the file logger can find its folder. Both
 * getters answer null until then.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The app's storage for the file log; init (AppLogger.init) gives it the application.
 */
final class StorageUtil {
    private static Context context;

    static void init(Context appContext) {
        // The application context is kept, so no activity is held alive by this static field.
        context = appContext.getApplicationContext();
    }

    /** This process's folder name (its process name), or null before init. */
    static String getSubDirName() {
        return context == null ? null : context.getApplicationInfo().processName;
    }

    static File getFilesDir() {
        return context == null ? null : context.getFilesDir();
    }
}
