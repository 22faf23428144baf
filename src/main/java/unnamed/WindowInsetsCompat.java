/*
 * Declares four edge accessors and replaceInsets, which takes new left, top, right and bottom
 * edges and yields a WindowInsetsCompat.
 */
package unnamed;

/** System window insets, independent of the platform WindowInsets type. */
abstract class WindowInsetsCompat {
    public abstract int getLeft();

    public abstract int getTop();

    public abstract int getRight();

    public abstract int getBottom();

    public abstract WindowInsetsCompat replaceInsets(int left, int top, int right, int bottom);
}
