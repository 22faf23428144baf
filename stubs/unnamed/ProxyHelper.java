// Stand-in for the Mato acceleration SDK (can't be had here): points the process's HTTP clients at a proxy, or back to direct.
package unnamed;

import android.content.Context;

public final class ProxyHelper {
    private static final String[] SCHEMES = {"http", "https"};

    public static void setProxy(Context context, String host, int port) {
        for (String scheme : SCHEMES) {
            System.setProperty(scheme + ".proxyHost", host);
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
    }

    public static void clearProxy(Context context) {
        for (String scheme : SCHEMES) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
    }
}
