/*
 * A single shared dispatcher that forwards each message, with any stack trace appended, to the
 * Android log.
 */
package unnamed;

import android.util.Log;

/**
 * Hands every Logger message to the Android log.
 */
final class LogDispatcher {
    static final LogDispatcher instance = new LogDispatcher();

    void dispatch(int level, Thread thread, long time, String tag, String msg, Throwable thr) {
        // Level bits 1, 2, 4, 8, 16 are VERBOSE .. ERROR.
        Log.println(Log.VERBOSE + Integer.numberOfTrailingZeros(level), tag, thr == null ? msg : msg + "\n" + Log.getStackTraceString(thr));
    }
}
