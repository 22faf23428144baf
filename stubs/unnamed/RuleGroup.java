// Stand-in for the Mato acceleration SDK (can't be had here): one group of routing rules from its config.
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class RuleGroup {
    private final JSONObject json;
    private final List<RuleEntry> entries = new ArrayList<RuleEntry>();

    RuleGroup(JSONObject json) {
        this.json = json;
        JSONArray array = json.optJSONArray("entries");
        for (int i = 0; array != null && i < array.length(); i++) {
            entries.add(new RuleEntry(array.optJSONObject(i)));
        }
    }

    public List<RuleEntry> getEntries() {
        return entries;
    }

    public String getSource() {
        return json.optString("source", "");
    }

    public String getTag() {
        return json.optString("tag", "");
    }

    public int getMode() {
        return json.optInt("mode", 0);
    }

    public static final class RuleEntry {
        private final JSONObject json;

        RuleEntry(JSONObject json) {
            this.json = json;
        }

        public String getPattern() {
            return json.optString("pattern", "");
        }

        public int getPriority() {
            return json.optInt("priority", 0);
        }

        public int getRuleType() {
            return json.optInt("ruleType", 0);
        }
    }
}
