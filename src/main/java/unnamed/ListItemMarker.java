package unnamed;

/**
 * Marks header rows: ListItemDecoration draws no divider below them.
 */
public interface ListItemMarker {
}
