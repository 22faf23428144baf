/*
 * Holds whether an upload's completion succeeded and, if it did not, the exception.
 */
package unnamed;

/**
 * Reply to completing an upload with its photo data.
 */
public class CompletionResult {
    public boolean success;
    public Exception error;
}
