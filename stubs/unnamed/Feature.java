// Stand-in for the Mato acceleration SDK (can't be had here): a proxy rule's feature mode.
package unnamed;

public enum Feature {
    FEATURE_NONE, FEATURE_1, FEATURE_2, FEATURE_3
}
