/*
 * Builds HTTP requests from an endpoint description and sends them through one static HttpClient.
 * sendRequest picks the country, merges params with getCommonParams, lets addHeaders fill the
 * headers, and encodes either a legacy method call or a REST call. It then appends the query to
 * the URL and queues a Request for ApiResponse. init must run before any send or cancel, since
 * both use the static client directly; subclasses override getCommonParams and addHeaders and read
 * the language set with setLanguage.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the API clients. It turns an endpoint, its country, path values, params and body into an
 * HTTP request and hands it to the shared HttpClient set by init. Replies reach the ResponseListener
 * on the main thread. Subclasses supply common params and headers.
 */
public class BaseApiClient {
    /**
     * Indexed by action, so action must be 0 to 3; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};
    private static HttpClient httpClient;
    private static BaseApiClient defaultClient;

    /**
     * EN until setLanguage is called; only subclasses read it, through getCurrentLanguage.
     */
    private LanguageCode language = LanguageCode.EN;

    public static void init(HttpClient client) {
        httpClient = client;
    }

    public static BaseApiClient getDefault() {
        // Created on first use and reused afterwards.
        if (defaultClient == null) {
            defaultClient = new BaseApiClient();
        }
        return defaultClient;
    }

    public void setLanguage(LanguageCode language) {
        this.language = language;
    }

    protected LanguageCode getCurrentLanguage() {
        return language;
    }

    /**
     * Params sent with every request of this client (legacy: with the endpoint's own params).
     */
    protected ArrayList<Pair<String, String>> getCommonParams(Context context) {
        // A new empty list on each call; the base client adds nothing.
        return new ArrayList<Pair<String, String>>();
    }

    /**
     * Fills the request headers (auth, language) for the endpoint and returns the map.
     */
    public Map<String, String> addHeaders(HashMap<String, String> headers, ServerConfig.ApiEndpoint endpoint) {
        // The base client leaves the map unchanged. sendRequest ignores the return value, so an
        // override must put its headers into the given map.
        return headers;
    }

    /**
     * Drops the replies of every pending request sent with this tag.
     */
    public void cancelRequests(Object tag) {
        httpClient.cancelAll(tag);
    }

    protected void sendRequest(Context context, ServerConfig.ApiEndpoint endpoint, Country2 country,
                               List<Pair<String, String>> params, String body, int action,
                               ResponseListener listener, Object tag, boolean shouldCache) {
        sendRequest(context, endpoint, country, null, null, params, body, action, listener, tag, shouldCache);
    }

    /**
     * action: 0 GET, 1 POST, 2 PUT, 3 DELETE. pathValues fill the endpoint's path template. Legacy
     * calls send params plus method=endpoint name (query for GET/DELETE, form body for POST/PUT)
     * and ignore body; REST calls send params as the query and body as JSON.
     */
    protected void sendRequest(Context context, ServerConfig.ApiEndpoint endpoint, Country2 country,
                               Map<String, String> extraHeaders, Map<String, String> pathValues,
                               List<Pair<String, String>> params, String body, int action,
                               ResponseListener listener, Object tag, boolean shouldCache) {
        if (country == null || country == Country2.Unspecified) {
            // Falls back to the Country2 constant with the same name as ServerConfig.region;
            // valueOf throws IllegalArgumentException when no constant has that name.
            country = Country2.valueOf(ServerConfig.region.name());
        }
        ApiGroup group = endpoint.getApiGroup();
        List<Pair<String, String>> query = new ArrayList<Pair<String, String>>();
        if (params != null) {
            query.addAll(params);
        }
        // Common params follow the endpoint's own, so a legacy call carries them before method.
        query.addAll(getCommonParams(context));

        HashMap<String, String> headers = new HashMap<String, String>();
        if (extraHeaders != null) {
            headers.putAll(extraHeaders);
        }
        // Runs after extraHeaders are copied, so a header it sets replaces a caller's header with
        // the same key.
        addHeaders(headers, endpoint);

        byte[] data = null;
        String contentType = null;
        // A legacy call is named by its dotted method (toString); the few legacy-group endpoints
        // without one (the v3 coupon paths) are plain REST.
        if (group.isLegacy() && !endpoint.toString().equals(endpoint.name())) {
            // Added last. E.g. params [a=1], no common params and a POST to an endpoint whose
            // toString is snap.push.senddevicetoken give the form body
            // "a=1&method=snap.push.senddevicetoken" and a URL with no query.
            query.add(new Pair<String, String>("method", endpoint.toString()));
            if (action == 1 || action == 2) {
                data = encode(query).getBytes(StandardCharsets.UTF_8);
                contentType = "application/x-www-form-urlencoded";
                // Cleared so the params are not sent again in the URL; for GET and DELETE they
                // stay in the query.
                query.clear();
            }
        } else if (body != null && !body.isEmpty()) {
            data = body.getBytes(StandardCharsets.UTF_8);
            contentType = "application/json";
        }

        // Some endpoints read their (empty) path values even when the path has no template.
        String url = group.getBaseUrl(country) + endpoint.buildPath(pathValues != null ? pathValues : new HashMap<String, String>());
        if (!query.isEmpty()) {
            // Uses "&" when the path already holds a query, "?" otherwise.
            url += (url.contains("?") ? "&" : "?") + encode(query);
        }
        // action picks the verb; the rest of the built request is passed as is.
        sendRequest(new Request<ApiResponse>(METHODS[action], url, headers, data, contentType, listener, tag, shouldCache));
    }

    /**
     * Sends a request built earlier, e.g. one held back until a token arrived.
     */
    public void sendRequest(Request<?> request) {
        httpClient.send(request);
    }

    /**
     * Joins pairs as key=value with "&", form-encoding both sides; a null value gives "key=". E.g.
     * ("q", "a b") becomes "q=a+b".
     */
    private static String encode(List<Pair<String, String>> pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Pair<String, String> pair : pairs) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.first, "UTF-8")).append('=')
                        .append(pair.second == null ? "" : URLEncoder.encode(pair.second, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Not reached in practice, since every Java platform supports UTF-8.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
