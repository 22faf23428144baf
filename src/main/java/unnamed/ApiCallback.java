/*
 * Receives the outcome of one API call through one of two methods.
 */
package unnamed;

/**
 * Result of one API call: httpStatus is the HTTP status (-1 or 0 when there was none), apiStatus the
 * status read from the body (0 when none), data the parsed model.
 */
public interface ApiCallback<T> {
    /**
     * body is the raw reply bytes, next to data, the model parsed from them.
     */
    void onSuccess(int httpStatus, int apiStatus, byte[] body, T data);

    /**
     * error is the cause; data is passed here as well.
     */
    void onFailure(int httpStatus, int apiStatus, Exception error, T data);
}
