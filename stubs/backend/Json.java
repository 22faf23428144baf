// Stand-in for the backend that can't be had: JSON helpers of the local server (maps and lists written by gson).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    /** An object from key, value, key, value...; null values are left out when written. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static List<Object> arr(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    static LocalServer.Reply ok(Object body) {
        return new LocalServer.Reply(200, GSON.toJson(body));
    }

    static LocalServer.Reply error(int status, String message) {
        return new LocalServer.Reply(status, GSON.toJson(obj("status", status, "message", message)));
    }

    /** Legacy envelope {"Root":{"System":[{"Status":"200"}],"Data":[data]}}, sent with HTTP 200. */
    static LocalServer.Reply root(int apiStatus, Object data) {
        Map<String, Object> system = obj("Status", String.valueOf(apiStatus), "Check", "");
        return ok(obj("Root", obj("System", arr(system), "Data", data == null ? arr() : arr(data))));
    }
}
