/*
 * Null-safe string tests, Han detection for keyword search, and number parsing that returns a
 * default instead of throwing. Several methods are plain aliases of one another.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.norvitix.snap.cn.R;

/**
 * String checks and lenient number parsing.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    /**
     * True when the text holds a CJK ideograph.
     */
    public static boolean containsChinese(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            // Every index is checked, so a supplementary ideograph is still found at its high
            // surrogate.
            if (Character.UnicodeScript.of(s.codePointAt(i)) == Character.UnicodeScript.HAN) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chinese keywords are searched from their first character; others need three.
     */
    public static boolean allowsShortKeyword(String keyword) {
        return containsChinese(keyword);
    }

    public static int toInt(String s, int defaultValue) {
        try {
            // Surrounding spaces are trimmed. null, "1.5", "abc" and a value beyond int range such
            // as "3000000000" all give the default, because any exception is caught.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int parseIntOrDefault(String s, int defaultValue) {
        return toInt(s, defaultValue);
    }

    public static int toIntOrDefault(String s, int defaultValue) {
        return toInt(s, defaultValue);
    }

    public static double parseDouble(String s, double defaultValue) {
        try {
            // Trimmed like toInt; null or unparsable text gives the default, while "1e3" parses to
            // 1000.0.
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * The server's message, or the generic error text when there is none.
     */
    public static String getErrorMessage(Context context, String message) {
        // A null or empty message selects the generic error string.
        return isEmpty(message) ? context.getString(R.string.helpers_error_generic) : message;
    }

    public static String formatErrorMessage(Context context, String message) {
        return getErrorMessage(context, message);
    }
}
