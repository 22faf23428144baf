// Stand-in for the Mato acceleration SDK (can't be had here): the tunnel protocol.
package unnamed;

public enum Protocol {
    DEFAULT
}
