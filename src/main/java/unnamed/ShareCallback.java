package unnamed;

/**
 * Receives the push registration token; returns whether it was taken.
 */
public interface ShareCallback {
    boolean onShare(String token);
}
