/*
 * PushRegistrar calls onToken from register and registerForPush, ignoring the returned flag.
 */
package unnamed;

/**
 * Receives the push registration token; returns whether it was taken.
 */
public interface PushTokenCallback {
    boolean onToken(String token);
}
