/*
 * Builds an HttpClient bound to the application context, so the client keeps no Activity alive.
 */
package unnamed;

import android.content.Context;

public class HttpClientFactory {
    public static HttpClient create(Context context, DefaultClientConfig config) {
        return new HttpClient(context.getApplicationContext(), config);
    }
}
