/*
 * An ApiException subtype, built either bare or wrapping a cause.
 */
package unnamed;

public class NetworkException extends ApiException {

    public NetworkException() {

    }

    public NetworkException(Throwable throwable) {
        super(throwable);
    }

}
