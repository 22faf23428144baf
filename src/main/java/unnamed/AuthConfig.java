/*
 * Holds mutable, process-wide static settings: a server address and two flags.
 */
package unnamed;

public final class AuthConfig {
    public static String serverUrl = "http://auth.example";
    public static boolean debugMode = false;
    public static boolean logEnabled = false;
}
