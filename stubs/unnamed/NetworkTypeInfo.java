// Stand-in for the Mato acceleration SDK (can't be had here): one network type's tunnel settings from its config.
package unnamed;

import org.json.JSONObject;

public final class NetworkTypeInfo {
    private final JSONObject json;
    private String host;
    private boolean enabled;

    NetworkTypeInfo(JSONObject json) {
        this.json = json;
        this.host = json.optString("host", "");
        this.enabled = json.optBoolean("enabled", false);
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isDisabled() {
        return !enabled;
    }

    public boolean isSecure() {
        return json.optBoolean("secure", false);
    }

    public String getTag() {
        return json.optString("tag", "");
    }

    public int getPriority() {
        return json.optInt("priority", 0);
    }

    public int getRuleType() {
        return json.optInt("ruleType", 0);
    }

    public int getCategory() {
        return json.optInt("category", 0);
    }

    public int getCompressionLevel() {
        return json.optInt("compressionLevel", 1);
    }

    public String getProxyHost() {
        return json.optString("proxyHost", "");
    }

    public String getUsername() {
        return json.optString("username", "");
    }

    public boolean getWebpMode() {
        return json.optBoolean("noAlpha", false);
    }

    public int getCipherType() {
        return json.optInt("cipherType", 0);
    }
}
