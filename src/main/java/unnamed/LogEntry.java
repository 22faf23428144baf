/*
 * Parses the text once in the constructor and keeps only the display string.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * One network log row's DATA (the call as JSON text), shown as "KEY: value" lines; text that is
 * not JSON is shown as it is.
 */
public class LogEntry {
    private final String text;

    public LogEntry(String data) {
        // String.valueOf turns a null input into "null"; new JSONObject(null) then throws the
        // caught NullPointerException. Example: {"STATUS":200} becomes "STATUS: 200" followed by a
        // newline.
        String text = String.valueOf(data);
        try {
            JSONObject json = new JSONObject(data);
            StringBuilder sb = new StringBuilder();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                sb.append(key).append(": ").append(json.opt(key)).append('\n');
            }
            text = sb.toString();
        } catch (JSONException | NullPointerException e) {
            // not JSON: kept as it is
        }
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
