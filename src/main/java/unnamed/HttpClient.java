/*
 * Sends each Request on one of four worker threads, reads the whole reply into a NetworkResponse
 * and posts the result to the main thread. There the listener gets onResponse for a 2xx status and
 * onError for anything else. The in-flight set is shared by the worker step, the main-thread step
 * and cancelAll, so any request not yet delivered can be marked; a marked request is dropped
 * without a callback. A first 401 is handed to AuthorizeTask. A request passed to send with resent
 * set is given a bearer header built from the current access token.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests with HttpURLConnection on a small thread pool and delivers each reply to its
 * listener on the main thread.
 */
public class HttpClient implements RequestInterceptor {
    private final Context context;
    private final int timeoutMillis;
    /**
     * Four worker threads, so at most four connections run at once; further requests wait in the
     * pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A concurrent set, because send adds from the caller's thread while cancelAll and the posted
     * delivery iterate and remove on the main thread. A request stays in it from send until its
     * result is delivered or dropped.
     */
    private final Set<Request<?>> inFlight = ConcurrentHashMap.newKeySet();

    HttpClient(Context context, DefaultClientConfig config) {
        this.context = context;
        this.timeoutMillis = config.timeoutMillis;
    }

    void send(final Request<?> request) {
        if (request.resent) {
            // Replaces any Authorization header with the access token current at send time, so a
            // resend after authorization carries the new token.
            request.headers.put("Authorization", "Bearer " + AuthSession.getAccessToken());
        }
        inFlight.add(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final NetworkResponse response = intercept(request);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removed before the cancel check, so a canceled request also leaves the
                        // set.
                        inFlight.remove(request);
                        if (request.canceled) {
                            return;
                        }
                        // Refused for want of an access token: AuthorizeTask buys one with the auth token and
                        // sends the request again; a second refusal, or no token, reaches the listener as this one.
                        if (response != null && response.statusCode == 401 && !request.resent && AuthSession.getAuthToken() != null) {
                            // Marked resent and put back in the set, so cancelAll still reaches
                            // the request while the token is fetched.
                            request.resent = true;
                            inFlight.add(request);
                            AuthorizeTask task = AuthorizeTask.create(context, request);
                            task.callback = new ApiCallback() {
                                @Override
                                public void onSuccess(int httpStatus, int apiStatus, byte[] body, Object data) {
                                }

                                @Override
                                public void onFailure(int httpStatus, int apiStatus, Exception error, Object data) {
                                    // Authorization failed: the error reported is built from the
                                    // original 401 reply, not from the token request.
                                    inFlight.remove(request);
                                    if (!request.canceled) {
                                        request.listener.onError(new ApiError(response));
                                    }
                                }
                            };
                            task.execute();
                            return;
                        }
                        // Integer division accepts 200 through 299. A null response (no reply
                        // read) always goes to onError.
                        if (response != null && response.statusCode / 100 == 2) {
                            request.listener.onResponse(new ApiResponse(response));
                        } else {
                            request.listener.onError(new ApiError(response));
                        }
                    }
                });
            }
        });
    }

    /**
     * Only marks requests: a running connection isn't stopped, and the mark takes effect when the
     * result is posted. A null tag cancels nothing.
     */
    void cancelAll(Object tag) {
        for (Request<?> request : inFlight) {
            if (tag != null && tag.equals(request.tag)) {
                request.canceled = true;
            }
        }
    }

    /**
     * Performs the request on the calling thread. Returns null when no reply could be read.
     */
    @Override
    public NetworkResponse intercept(Request<?> request) {
        // Taken before connecting, so the logged response time covers connect, upload and body
        // read.
        long startAt = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod(request.method);
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setUseCaches(request.shouldCache);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.body != null) {
                connection.setDoOutput(true);
                // Set after the request's own headers, so this Content-Type replaces any given
                // there.
                connection.setRequestProperty("Content-Type", request.contentType);
                OutputStream out = connection.getOutputStream();
                out.write(request.body);
                out.close();
            }
            int status = connection.getResponseCode();
            // HttpURLConnection throws from getInputStream for 4xx and 5xx, so those bodies come
            // from the error stream. That stream can be null, and then the body is empty.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    data.write(buffer, 0, n);
                }
                in.close();
            }
            Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The status line appears under a null key and is skipped; for a repeated header
                // only its first value is kept.
                if (header.getKey() != null) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            // The network log (LoggingActivity) keeps the call while logging is switched on.
            if (LoggingManager.isLogging) {
                // getInstance(null) works because the instance ignores its context. The response
                // body and the request body are both decoded as UTF-8 text.
                LoggingManager.getInstance(null).logApiCall(startAt, request.method, request.url, status, data.toString("UTF-8"),
                        request.body == null ? "" : new String(request.body, "UTF-8"), String.valueOf(request.tag));
            }
            return new NetworkResponse(status, data.toByteArray(), headers, false);
        } catch (IOException e) {
            Log.w("HttpClient", request.method + " " + request.url + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including failure, so the connection is always released.
                connection.disconnect();
            }
        }
    }
}
