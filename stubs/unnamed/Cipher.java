// Stand-in for the Mato acceleration SDK (can't be had here): the image support found by the WebP probe; its value is its position.
package unnamed;

public enum Cipher {
    UNKNOWN, NO_ALPHA, ALPHA;

    public int getValue() {
        return ordinal();
    }
}
