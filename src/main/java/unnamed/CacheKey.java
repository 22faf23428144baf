package unnamed;

/** Identifies a cached drawable; implementations define equals and hashCode. */
public interface CacheKey {
}
