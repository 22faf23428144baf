/*
 * Drives an HttpHandler thread. start() runs a connection check and pushes five setting requests
 * built by ProxyRequestBuilder in the order 0, 2, 3, 4, 1. It then starts the thread and polls
 * until a positive port is reported. The started flag turns repeated start() or stop() calls into
 * no-ops. restart() resends the settings with reset set, and applyConfig() sends headers and the
 * environment's acceleration flag.
 */
package unnamed;

import com.mato.android.matoid.service.mtunnel.HttpHandler;

public final class ProxyServiceController {
    private final HttpHandler handler;
    private boolean started;
    private int proxyPort;
    private final ProxyRequestBuilder settings;

    public ProxyServiceController(AppEnvironment env) {
        started = false;
        proxyPort = -1;
        handler = new HttpHandler();
        settings = new ProxyRequestBuilder(env);
    }

    // 0: started, 2: service died or failed, 3: timed out
    private int waitForStartup() {
        try {
            // An initial 10 ms wait plus up to 40 polls with 50 ms waits bounds startup at about
            // 10 + 40 × 50 = 2010 ms before a timeout is reported.
            handler.join(10L);
        } catch (InterruptedException e) {
            return 2;
        }
        for (int i = 0; i < 40; i++) {
            if (!handler.isAlive()) {
                return 2;
            }
            try {
                proxyPort = HttpHandler.ˋ();
            } catch (CodedException e) {
                return 2;
            }
            if (proxyPort > 0) {
                return 0;
            }
            // An interrupt during a poll wait is ignored and polling continues.
            try {
                handler.join(50L);
            } catch (InterruptedException e) {
            }
        }
        return 3;
    }

    private boolean testConnection() {
        try {
            HttpHandler.ˋ();
        } catch (CodedException e) {
            return false;
        }
        try {
            handler.ˊ("http://www.baidu.com/");
            return true;
        } catch (CodedException e) {
        }
        return false;
    }

    private boolean sendSetting(int type, boolean reset) throws CodedException {
        byte[] data = settings.buildRequest(type);
        // A null request makes sendAllSettings stop at that type, so later types are not sent.
        if (data != null) {
            handler.ˊ(data, type, reset);
            return true;
        }
        return false;
    }

    private boolean sendAllSettings(boolean reset) throws CodedException {
        if (!sendSetting(0, reset)) {
            return false;
        }
        if (!sendSetting(2, reset)) {
            return false;
        }
        if (!sendSetting(3, reset)) {
            return false;
        }
        if (!sendSetting(4, reset)) {
            return false;
        }
        if (!sendSetting(1, reset)) {
            return false;
        }
        return true;
    }

    public final int start() {
        if (started) {
            return 0;
        }
        // Status 1 means the connection check or a settings request failed, and the handler thread
        // is then never started.
        if (!testConnection()) {
            return 1;
        }
        try {
            if (!sendAllSettings(false)) {
                return 1;
            }
        } catch (CodedException e) {
            return 1;
        }
        handler.start();

        long startupTime = 0L;
        long elapsedTime = System.currentTimeMillis();
        int status = waitForStartup();
        startupTime = System.currentTimeMillis() - elapsedTime;

        // A timeout counts as started so that stop() passes its started check and shuts the thread
        // down, which clears the flag again.
        started = (status == 0 || status == 3);
        if (status == 3) {
            stop();
        }
        return status;
    }

    public final String request(String path) throws CodedException {
        return handler.ˊ(path);
    }

    public final void setViaProxy(boolean isViaProxy) throws CodedException {
        // The handler receives the inverse of isViaProxy.
        handler.ˊ(!isViaProxy);
    }

    public final int getPort() {
        return proxyPort;
    }

    public final void stop() {
        if (!started) {
            return;
        }
        // Failures here are swallowed, so the thread is still interrupted if it outlives the
        // 5-second join.
        try {
            handler.ˊ();
            handler.join(5000L);
        } catch (CodedException e) {
        } catch (InterruptedException e) {
        }
        if (handler.isAlive()) {
            handler.interrupt();
        }
        started = false;
    }

    public final void restart() throws CodedException {
        if (!sendAllSettings(true)) {
            return;
        }
        handler.ˋ(true);
    }

    public final void applyConfig() throws CodedException {

        handler.ˋ(false);

        String[] strings = settings.buildHeaders();
        handler.ˊ(strings, strings.length);

        setViaProxy(settings.getEnvironment().isAccelerated());
    }
}
