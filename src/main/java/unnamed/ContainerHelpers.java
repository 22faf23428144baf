/*
 * Supplies empty arrays and rounded-up capacities for SparseArrayCompat's storage.
 */
package unnamed;

/** Shared empty arrays and capacity rounding for SparseArrayCompat. */
class ContainerHelpers {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    // Rounds up so that the int array's byte size fills an allocation bucket (2^n - 12 bytes).
    static int idealIntArraySize(int need) {
        // Example: need 5 is 20 bytes, exactly 32-12, so 5 stays; need 6 is 24 bytes, rounded up
        // to 64-12=52, so 13.
        int bytes = need * 4;
        for (int i = 4; i < 32; i++) {
            if (bytes <= (1 << i) - 12) {
                bytes = (1 << i) - 12;
                break;
            }
        }
        return bytes / 4;
    }
}
