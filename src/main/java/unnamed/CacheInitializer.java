/*
 * Installs the platform HTTP response cache once per process and builds a Proxy from the JVM proxy
 * system properties.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import android.net.http.HttpResponseCache;

/**
 * Start-up of the HTTP response cache, and the proxy that connections use.
 */
public class CacheInitializer {
    private static final long CACHE_SIZE = 10 * 1024 * 1024;
    private static CacheInitializer instance;

    /**
     * Null until initialize has run.
     */
    public static CacheInitializer getInstance() {
        return instance;
    }

    /**
     * Installs a 10 MB response cache in the app's cache folder.
     */
    public static synchronized void initialize(Context context) {
        if (instance != null) {
            return;
        }
        // Set before the install attempt, so a failed install is only logged and later calls never
        // retry it.
        instance = new CacheInitializer();
        try {
            HttpResponseCache.install(new File(context.getCacheDir(), "http"), CACHE_SIZE);
        } catch (IOException e) {
            AppLogger.logException("CacheInitializer", e);
        }
    }

    /**
     * The system HTTP proxy (http.proxyHost/http.proxyPort, as set by ProxyHelper), or none.
     */
    public static Proxy buildProxy() {
        String host = System.getProperty("http.proxyHost");
        // An empty or missing host means direct connections.
        if (StringUtils.isEmpty(host)) {
            return Proxy.NO_PROXY;
        }
        // 80 is handed to StringUtils.toInt as the port to use when http.proxyPort gives none.
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, StringUtils.toInt(System.getProperty("http.proxyPort"), 80)));
    }
}
