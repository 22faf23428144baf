/*
 * Marks a reply that cannot be used, optionally with its cause.
 */
package unnamed;

/**
 * A reply that arrived but could not be used (bad API status or body).
 */
public class ApiException extends Exception {
    public ApiException() {
    }

    /**
     * The message becomes the cause's toString.
     */
    public ApiException(Throwable throwable) {
        super(throwable);
    }
}
