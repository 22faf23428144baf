/*
 * A no-argument callback that registerStatusListener's receiver fires on each status broadcast.
 */
package unnamed;

/**
 * Told when the state of a pending photo upload changes.
 */
public interface PhotoStatusUpdateListener {
    void onPhotoStatusUpdated();
}
