/*
 * Tries each pattern in turn and turns the first full match into a relative span from now, with
 * minute resolution.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a server time stamp as relative text ("5 minutes ago"); text that is no time stamp is
 * shown as it is.
 */
public class TimeFormatter {
    /**
     * Ordered from most specific: with milliseconds, without them, then space-separated. Parsing
     * uses the device's default time zone.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss"};

    public static String format(Context context, String time) {
        for (String pattern : PATTERNS) {
            ParsePosition pos = new ParsePosition(0);
            Date date = new SimpleDateFormat(pattern, Locale.US).parse(time, pos);
            // The parse must consume the whole text, so trailing text such as a zone suffix stops
            // the match and the text is returned unchanged.
            if (date != null && pos.getIndex() == time.length()) {
                return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
            }
        }
        return time;
    }

    public static String formatTime(Context context, String time) {
        return format(context, time);
    }
}
