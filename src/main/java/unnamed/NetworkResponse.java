/*
 * An immutable holder for an HTTP reply's status, body, headers and whether it came from the
 * cache. Both shorter constructors assume status 200 and a fresh reply; the body-only one uses an
 * empty header map.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

import org.apache.http.HttpStatus;

public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;
    public final boolean fromCache;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean fromCache) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.fromCache = fromCache;
    }

    public NetworkResponse(byte[] data) {
        this(HttpStatus.SC_OK, data, Collections.<String, String>emptyMap(), false);
    }

    public NetworkResponse(byte[] data, Map<String, String> headers) {
        this(HttpStatus.SC_OK, data, headers, false);
    }
}
