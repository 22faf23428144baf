/*
 * Carries the reply of a failed request, or null, and builds its message from it.
 */
package unnamed;

/**
 * A failed request: response holds the non-2xx reply, or is null when no reply arrived.
 */
public class ApiError extends Exception {
    public final NetworkResponse response;

    /**
     * Leaves the message null, unlike the other constructor.
     */
    public ApiError() {
        this.response = null;
    }

    public ApiError(NetworkResponse response) {
        // E.g. a reply with status 404 gives "HTTP 404"; a null reply gives "no response".
        super(response == null ? "no response" : "HTTP " + response.statusCode);
        this.response = response;
    }
}
