// Stand-in for the Mato acceleration SDK (can't be had here): its one-time native setup; with no native library there is nothing to set up.
package unnamed;

public final class Initializer {
    public static void init() {
    }
}
