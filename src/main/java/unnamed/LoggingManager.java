/*
 * Keeps the network log in memory as a list of string maps, one per call, and offers two tagged
 * channels that only write to the Android log. Rows are added only while the static isLogging
 * switch is on. Turning it off keeps the rows already stored until clearLogs.
 */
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
 * The app's network log: while isLogging is on (switched in LoggingActivity), each API call is
 * kept as a row ("DATA": the call as JSON text, "TIME": its start in epoch milliseconds);
 * errorLog and logger write upload messages to the Android log.
 */
public class LoggingManager {
    /**
     * Static and unsynchronized; every logApiCall reads it, so it switches logging for all callers
     * at once.
     */
    public static boolean isLogging = false;
    private static LoggingManager instance;

    public final Channel errorLog = new Channel("SnapUploadError");
    public final Channel logger = new Channel("SnapUpload");
    protected final ArrayList<HashMap<String, String>> logs = new ArrayList<HashMap<String, String>>();

    /**
     * The context is ignored, which is why getInstance(null) works.
     */
    public static synchronized LoggingManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoggingManager();
        }
        return instance;
    }

    /**
     * OkHttp overload: takes the method, URL and status code from the request and response, then
     * follows the same path as the overload below.
     */
    public void logApiCall(long startAt, Request request, Response response, String content, String requestBody, String tag) {
        logApiCall(startAt, request.method(), request.urlString(), response.code(), content, requestBody, tag);
    }

    /** Keeps one call while isLogging is on; the keys are those the log viewer reads. */
    public void logApiCall(long startAt, String method, String url, int status, String content, String requestBody, String tag) {
        if (!isLogging) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("URL", url);
            data.put("METHOD", method);
            data.put("STATUS", status);
            // Measured when the call is logged, so it covers everything the caller did since
            // startAt.
            data.put("RESPONSE_TIME", System.currentTimeMillis() - startAt);
            data.put("TAG", tag);
            data.put("REQUEST", requestBody);
            data.put("RESPONSE", content);
        } catch (JSONException e) {
            return;
        }
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("DATA", data.toString());
        row.put("TIME", String.valueOf(startAt));
        // add and clear lock the list. getLogs hands out this same list, so a reader that walks it
        // while calls come in can lock it too.
        synchronized (logs) {
            logs.add(row);
        }
    }

    /** The kept rows themselves (not a copy), oldest first. */
    public ArrayList<HashMap<String, String>> getLogs() {
        return logs;
    }

    public void clearLogs() {
        synchronized (logs) {
            logs.clear();
        }
    }

    /** One named log. */
    public static class Channel {
        private final String tag;

        Channel(String tag) {
            this.tag = tag;
        }

        /**
         * write logs at warning level and log at info level, both under this channel's tag.
         */
        public void write(String message) {
            Log.w(tag, message);
        }

        public void log(String message) {
            Log.i(tag, message);
        }
    }
}
