/*
 * Shares one LocalServer across all tests through a static field, and points the app at it by
 * writing the server url into ServerConfig's public static host fields. waitFor is the common
 * blocking step: replies come on background threads and are posted to the main looper, so tests
 * poll a condition while idling that looper. Result turns an ApiCallback into a string outcome
 * that waitFor can wait on. The login helpers use Result to sign in through SnsAccountManager.
 */
package support;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.LocalServer;
import unnamed.ApiCallback;
import unnamed.ServerConfig;
import unnamed.SnsAccountManager;

/** Test harness: the local server, the app pointed at it, waits, and logins through the app's own path. */
public final class Backend {
    private static LocalServer server;

    private Backend() {
    }

    /** Starts the server once, then points ServerConfig's hosts at it (call after the Application's onCreate). */
    public static LocalServer start() {
        // The server starts lazily and later calls reuse it. The hosts are still rewritten on
        // every call, so values set during each test's application startup are replaced.
        if (server == null) {
            server = LocalServer.start();
        }
        try {
            // getFields sees only public fields, and any whose name ends in ApiUrl or CdnUrl gets
            // the server url. Setting with a null target needs the field to be static, and a final
            // field throws IllegalAccessException, which becomes an AssertionError.
            for (Field f : ServerConfig.class.getFields()) {
                if (f.getName().endsWith("ApiUrl") || f.getName().endsWith("CdnUrl")) {
                    f.set(null, server.url());
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        ServerConfig.setBaseUrl(server.url());
        return server;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (replies arrive on background threads). */
    public static void waitFor(BooleanSupplier done) {
        // The deadline is 30 seconds; after that the test fails with an AssertionError instead of
        // hanging.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs any work posted by the same callback that made the condition true.
        ShadowLooper.idleMainLooper();
    }

    /** Waits for one ApiCallback: returns "ok" or "fail:httpStatus:apiStatus". */
    public static final class Result implements ApiCallback<Object> {
        /**
         * Callbacks may run on another thread. data is written before outcome is set, so once
         * await sees an outcome, data is visible too.
         */
        public final AtomicReference<String> outcome = new AtomicReference<>();
        public Object data;

        @Override
        public void onSuccess(int statusCode, int apiStatus, byte[] body, Object data) {
            this.data = data;
            outcome.set("ok");
        }

        @Override
        public void onFailure(int statusCode, int apiStatus, Exception e, Object data) {
            this.data = data;
            // For example, HTTP 404 with API status 0 gives "fail:404:0".
            outcome.set("fail:" + statusCode + ":" + apiStatus);
        }

        public String await() {
            waitFor(() -> outcome.get() != null);
            return outcome.get();
        }
    }

    /** Guest login the way Welcome's Skip does it: session start, then the OAuth token. */
    public static String loginGuest(int cityId) {
        Result r = new Result();
        SnsAccountManager.getInstance().authorizeWithId(context(), cityId, r);
        return r.await();
    }

    /** Email login the way the login screen does it (user seeded with server.store().addUser). */
    public static String login(String user, String password) {
        Result r = new Result();
        SnsAccountManager.getInstance().connectAccount(context(), 0, user, password, r);
        return r.await();
    }
}
