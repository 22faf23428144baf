/*
 * Callback pair through which a sent request's outcome, success or failure, reaches its caller.
 */
package unnamed;

/**
 * Receives the reply of one request on the main thread: a 2xx reply goes to onResponse, any other
 * status or an I/O failure to onError.
 */
public interface ResponseListener {
    void onResponse(ApiResponse apiResponse);

    void onError(ApiError apiError);
}
