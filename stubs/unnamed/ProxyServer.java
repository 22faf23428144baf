// Stand-in for the Mato acceleration SDK (can't be had here): the SDK's local proxy server, served by its native tunnel, which isn't here; it serves nothing.
package unnamed;

public final class ProxyServer {
    public ProxyServer(AppEnvironment environment) {
    }

    public void start() {
    }

    public void stop() {
    }
}
