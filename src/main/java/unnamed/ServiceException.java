/*
 * Checked exception that carries only a message, thrown by the protocol's read and write methods.
 */
package unnamed;

/**
 * Raised by a RequestContext when a value cannot be read or written.
 */
public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
