/*
 * An implementation takes a message's level bit, thread, time, tag, text and throwable, and
 * returns the text to write.
 */
package unnamed;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns one log message into a line of text.
 */
public abstract class LogFormatter {
    /** "2015-06-01 12:00:00.000 I/tag [thread] message", then the stack trace if any. */
    public static final LogFormatter DEFAULT = new LogFormatter() {
        @Override
        public String format(int level, Thread thread, long time, String tag, String msg, Throwable thr) {
            // A new SimpleDateFormat on every call, because SimpleDateFormat isn't thread-safe and
            // this one instance is shared.
            String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
            // Example: level 8 has three trailing zeros, giving 'W'; bits above 16 are clamped to
            // 'E'.
            char letter = "VDIWE".charAt(Math.min(4, Integer.numberOfTrailingZeros(level)));
            String line = when + " " + letter + "/" + tag + " [" + thread.getName() + "] " + msg + "\n";
            return thr == null ? line : line + Log.getStackTraceString(thr) + "\n";
        }
    };

    public abstract String format(int level, Thread thread, long time, String tag, String msg, Throwable thr);
}
