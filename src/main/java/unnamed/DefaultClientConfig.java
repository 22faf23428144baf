package unnamed;

/**
 * Connection settings of the HTTP client: connect and read timeouts from ServerConfig.timeoutSeconds.
 */
public class DefaultClientConfig {
    /**
     * Read when the object is constructed; example: 30 seconds gives 30000 ms.
     */
    final int timeoutMillis = ServerConfig.timeoutSeconds * 1000;
}
