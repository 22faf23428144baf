// Stand-in for the Mato acceleration SDK (can't be had here): the config its vendor's server gives (JSON), as saved by AppEnvironment.saveConfig. With none
// saved, or one that doesn't parse, acceleration is off.
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class DownloadConfig {
    private JSONObject json = new JSONObject();
    private boolean enabled;
    private IpList ipList = new IpList(new JSONObject());
    private final List<NetworkTypeInfo> networks = new ArrayList<NetworkTypeInfo>();
    private final List<RuleGroup> ruleGroups = new ArrayList<RuleGroup>();

    public static DownloadConfig parse(String config) {
        DownloadConfig downloadConfig = new DownloadConfig();
        if (!downloadConfig.updateConfig(config)) {
            downloadConfig.updateConfig("{}");
        }
        return downloadConfig;
    }

    // Network types 0 to 4 (see NetworkType) each get their settings from "networks".
    public boolean updateConfig(String config) {
        try {
            JSONObject parsed = new JSONObject(config);
            JSONArray networkArray = parsed.optJSONArray("networks");
            JSONArray groupArray = parsed.optJSONArray("ruleGroups");
            networks.clear();
            for (int i = 0; i < 5; i++) {
                JSONObject network = networkArray == null ? null : networkArray.optJSONObject(i);
                networks.add(new NetworkTypeInfo(network == null ? new JSONObject() : network));
            }
            ruleGroups.clear();
            for (int i = 0; groupArray != null && i < groupArray.length(); i++) {
                ruleGroups.add(new RuleGroup(groupArray.getJSONObject(i)));
            }
            JSONObject ips = parsed.optJSONObject("ipList");
            ipList = new IpList(ips == null ? new JSONObject() : ips);
            enabled = parsed.optBoolean("enabled", false);
            json = parsed;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public NetworkTypeInfo getNetworkTypeInfo(int networkType) {
        return networkType >= 0 && networkType < networks.size() ? networks.get(networkType) : null;
    }

    public IpList getIpList() {
        return ipList;
    }

    public List<RuleGroup> getRuleGroups() {
        return ruleGroups;
    }

    public int getPeriodMinutes() {
        return json.optInt("periodMinutes", 30);
    }

    public String getExtra() {
        return json.optString("extra", null);
    }

    public boolean isToastEnabled() {
        return json.optBoolean("toast", false);
    }

    public boolean isMuted() {
        return json.optBoolean("muted", false);
    }

    public boolean isTestMode() {
        return json.optBoolean("testMode", false);
    }

    public String getFirstHost() {
        return json.optString("firstHost", null);
    }

    public String getSecondHost() {
        return json.optString("secondHost", null);
    }

    public String getThirdHost() {
        return json.optString("thirdHost", null);
    }

    public int getMode() {
        return json.optInt("mode", 0);
    }

    public String getFallbackPattern() {
        return json.optString("fallbackPattern", null);
    }

    public String getRemoteAddress() {
        return json.optString("remoteAddress", "");
    }

    public String getUsername() {
        return json.optString("username", "");
    }

    public String getProxyHost() {
        return json.optString("proxyHost", null);
    }

    public boolean isDnsEnabled() {
        return json.optBoolean("dns", false);
    }

    public int getMaxPacketSize() {
        return json.optInt("maxPacketSize", 2048);
    }

    public int getReadBufferSize() {
        return json.optInt("readBufferSize", 262144);
    }

    public String getResizeRate() {
        return json.optString("resizeRate", null);
    }

    public int getVersionCode() {
        return json.optInt("versionCode", 0);
    }
}
