/*
 * Holds one HTTP call's fixed parts, set once in the constructor, plus two flags that change while
 * the call is in flight: canceled, which another thread may write, and resent, which limits the
 * 401 retry to a single pass.
 */
package unnamed;

import java.util.Map;

/**
 * One HTTP call as built by BaseApiClient: verb, full URL, headers, optional body, and the listener
 * its reply goes to. T is the reply type the listener receives.
 */
public class Request<T> {
    final String method;
    final String url;
    final Map<String, String> headers;
    final byte[] body;
    final String contentType;
    final ResponseListener listener;
    final Object tag;
    final boolean shouldCache;
    // Set by cancelRequests; a canceled request's reply is dropped.
    volatile boolean canceled;
    // Set when a 401 sends it through AuthorizeTask; it is then sent with the new access token, once.
    boolean resent;

    /**
     * Keeps the arguments by reference, so the headers map and body array are shared with whoever
     * built them.
     */
    Request(String method, String url, Map<String, String> headers, byte[] body, String contentType,
            ResponseListener listener, Object tag, boolean shouldCache) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.contentType = contentType;
        this.listener = listener;
        this.tag = tag;
        this.shouldCache = shouldCache;
    }
}
