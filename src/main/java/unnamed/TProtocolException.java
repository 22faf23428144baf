/*
 * Carries only a message, passed unchanged to ServiceException.
 */
package unnamed;

/** A struct that can't be put on the wire as it stands. */
public class TProtocolException extends ServiceException {
    public TProtocolException(String message) {
        super(message);
    }
}
