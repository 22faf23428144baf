/*
 * Checked exception that carries an integer error code beside its message, set once in the
 * constructor and read back through getCode.
 */
package unnamed;

/**
 * This exception contains an error code.
 */
public final class CodedException extends Exception {
    private static final long serialVersionUID = 4484790732239291473L;

    private final int code;

    public CodedException(String detailMessage, int code) {
        super(detailMessage);
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
