// Stand-in for the Mato acceleration SDK (can't be had here): the nodes to speed-test, the paths to probe them with and the probe mode, from its config.
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class IpList {
    public final List<String> ips;
    public final List<String> paths;
    public final int mode;
    private final boolean enabled;

    IpList(JSONObject json) {
        ips = strings(json.optJSONArray("ips"));
        paths = strings(json.optJSONArray("paths"));
        mode = json.optInt("mode", 0);
        enabled = json.optBoolean("enabled", false);
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public boolean isValid() {
        return !ips.isEmpty();
    }

    public boolean isEnabled() {
        return enabled && isValid();
    }
}
