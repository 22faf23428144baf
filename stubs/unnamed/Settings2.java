// Stand-in for the Mato acceleration SDK (can't be had here): the settings message its tunnel reads, here written as JSON.
package unnamed;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Settings2 {
    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    private void set(String name, Object value) {
        fields.put(name, value);
    }

    @SuppressWarnings("unchecked")
    private void add(String name, Object value) {
        if (!fields.containsKey(name)) {
            fields.put(name, new ArrayList<Object>());
        }
        ((List<Object>) fields.get(name)).add(value);
    }

    public Settings2 build() {
        return this;
    }

    public byte[] toByteArray() {
        return new JSONObject(fields).toString().getBytes(StandardCharsets.UTF_8);
    }

    public void setProtocol(Protocol value) {
        set("protocol", value.toString());
    }

    public void setLocalAddress(String value) {
        set("localAddress", value);
    }

    public void setUsername(String value) {
        set("username", value);
    }

    public void setHost(String value) {
        set("host", value);
    }

    public void setPort(int value) {
        set("port", value);
    }

    public void setLogFile(String value) {
        set("logFile", value);
    }

    public void setRemoteAddress(String value) {
        set("remoteAddress", value);
    }

    public void setProxyHost(String value) {
        set("proxyHost", value);
    }

    public void setEnableDns(boolean value) {
        set("enableDns", value);
    }

    public void setMaxPacketSize(int value) {
        set("maxPacketSize", value);
    }

    public void setReadBufferSize(int value) {
        set("readBufferSize", value);
    }

    public void setMaxConnections(int value) {
        set("maxConnections", value);
    }

    public void setTransportMode(ProxyFlag value) {
        set("transportMode", value.toString());
    }

    public void setAuthToken(String value) {
        set("authToken", value);
    }

    public void setIgnoreCertErrors(boolean value) {
        set("ignoreCertErrors", value);
    }

    public void setRetryLimit(int value) {
        set("retryLimit", value);
    }

    public void setBackoffSeconds(int value) {
        set("backoffSeconds", value);
    }

    public void setPoolSize(int value) {
        set("poolSize", value);
    }

    public void setUserAgent(String value) {
        set("userAgent", value);
    }

    public void setFragmentSize(int value) {
        set("fragmentSize", value);
    }

    public void setDnsServer(String value) {
        set("dnsServer", value);
    }

    public void setMtu(int value) {
        set("mtu", value);
    }

    public void setBaseListenPort(int value) {
        set("baseListenPort", value);
    }

    public void setIdleTimeout(int value) {
        set("idleTimeout", value);
    }

    public void setKeepAliveInterval(int value) {
        set("keepAliveInterval", value);
    }

    public void setSecretKey(String value) {
        set("secretKey", value);
    }

    public void setCountryCode(String value) {
        set("countryCode", value);
    }

    public void setPingTarget(String value) {
        set("pingTarget", value);
    }

    public void setCompression(Compression value) {
        set("compression", value.toString());
    }

    public void setKeepAlive(boolean value) {
        set("keepAlive", value);
    }

    public void setCipher(Cipher value) {
        set("cipher", value.toString());
    }

    public void addAlias(String value) {
        add("aliases", value);
    }

    public void addBypass(String value) {
        add("bypasses", value);
    }

    public void addFeature(Feature value) {
        add("features", value.toString());
    }

    public void addIp(String value) {
        add("ips", value);
    }

    public void addPort(int value) {
        add("ports", value);
    }

    public void addRule(ProxyMode value) {
        add("rules", value.toString());
    }

    public void addHost(String value) {
        add("hosts", value);
    }
}
