// Stand-in for the Mato acceleration SDK (can't be had here): the tunnel's transport mode.
package unnamed;

public enum ProxyFlag {
    NONE
}
