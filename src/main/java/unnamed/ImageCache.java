package unnamed;

/** A cache of drawables in memory. */
public interface ImageCache {
}
