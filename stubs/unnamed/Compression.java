// Stand-in for the Mato acceleration SDK (can't be had here): the tunnel's compression level.
package unnamed;

public enum Compression {
    NONE, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4
}
