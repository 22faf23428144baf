package unnamed;

import android.content.Context;
import android.util.Log;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's network log: while isLogging is on, each API call is kept as a row ("DATA": the call
 * as JSON text, "TIME": its start in epoch milliseconds); errorLog and logger write upload
 * messages to the Android log.
 */
public class LoggingManager {
    public static boolean isLogging = false;
    private static LoggingManager instance;

    public final Channel errorLog = new Channel("SnapUploadError");
    public final Channel logger = new Channel("SnapUpload");
    protected final ArrayList<HashMap<String, String>> logs = new ArrayList<HashMap<String, String>>();

    public static synchronized LoggingManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoggingManager();
        }
        return instance;
    }

    public void logApiCall(long startAt, Request request, Response response, String content, String requestBody, String tag) {
        if (!isLogging) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("tag", tag);
            data.put("method", request.method());
            data.put("url", request.urlString());
            data.put("request", requestBody);
            data.put("status", response.code());
            data.put("response", content);
            data.put("duration", System.currentTimeMillis() - startAt);
        } catch (JSONException e) {
            return;
        }
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("DATA", data.toString());
        row.put("TIME", String.valueOf(startAt));
        synchronized (logs) {
            logs.add(row);
        }
    }

    /** One named log. */
    public static class Channel {
        private final String tag;

        Channel(String tag) {
            this.tag = tag;
        }

        public void write(String message) {
            Log.w(tag, message);
        }

        public void log(String message) {
            Log.i(tag, message);
        }
    }
}
