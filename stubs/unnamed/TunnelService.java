// Stand-in for the Mato acceleration SDK (can't be had here): the tunnel's sign-in with the vendor's auth server, which can't be had; it never runs or connects,
// and each start fails the sign-in.
package unnamed;

public final class TunnelService {
    private final AppEnvironment environment;

    public TunnelService(AppEnvironment environment) {
        this.environment = environment;
    }

    public boolean isRunning() {
        return false;
    }

    public boolean isConnected() {
        return false;
    }

    public void startTunnel() {
        environment.onAuthFailure("auth server not available");
    }
}
