package unnamed;

import android.support.v4.content.LocalBroadcastManager;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Process-wide singleton. A bookmark change is broadcast locally at once and then sent to the
 * server.
 */
public class BookmarkManager {
    private static BookmarkManager instance;
    /**
     * Holds the requested state only while a request is in flight. Success or failure removes the
     * entry.
     */
    private HashMap<TopicSummary, Boolean> bookmarkStates = new HashMap<TopicSummary, Boolean>();
    private BookmarkManager() {

    }

    public synchronized static BookmarkManager getInstance() {
        if (instance == null) {
            instance = new BookmarkManager();
        }

        return instance;
    }

    public void addBookmark(final Context context, final TopicSummary topic) {
        bookmarkStates.put(topic, true);
        sendBookmarkChange(context, topic, true);
    }

    public void removeBookmark(final Context context, final TopicSummary topic) {
        bookmarkStates.put(topic, false);
        sendBookmarkChange(context, topic, false);
    }

    private void sendBookmarkChange(final Context context, final TopicSummary topic, final boolean bookmarked) {
        // notify all observers
        Intent intent = new Intent("broadcast_bookmark_editorPick");
        intent.putExtra("id", topic.id);
        intent.putExtra("bookmarked", bookmarked);
        // Observers update before the server answers. A failed request broadcasts the opposite
        // value so they roll back.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // invoke API
        SnapApi.getInstance().followTrending(context, topic.id + "", bookmarked, new ApiCallback<Boolean>() {
            @Override
            public void onSuccess(int httpStatus, int errorCode, byte[] rawData, Boolean data) {
                // A null context skips both the cleanup and the rollback broadcast.
                if (context == null) {
                    return;
                }
                bookmarkStates.remove(topic);
            }

            @Override
            public void onFailure(int httpStatus, int errorCode, Exception e, Boolean data) {
                if (context == null) {
                    return;
                }
                bookmarkStates.remove(topic);
                Intent intent = new Intent("broadcast_bookmark_editorPick");
                intent.putExtra("id", topic.id);
                intent.putExtra("bookmarked", !bookmarked);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    public void clear() {
        bookmarkStates.clear();
    }
}
