/*
 * Keeps the bookmark requests that are still in flight for editor topics, photos and offers in one
 * shared singleton. Each change is applied optimistically. The new state is recorded in a pending
 * map and sent at once as a local broadcast, and only then is the API called. On success the
 * pending entry is dropped. On failure it is dropped too and the opposite value is broadcast so
 * observers roll back; photos and offers also get their model flag reverted.
 */
package unnamed;

import android.support.v4.content.LocalBroadcastManager;
import android.content.Context;
import android.content.Intent;

import com.norvitix.snap.lib.network.models.DealsCouponItemModel;
import com.norvitix.snap.lib.network.models.PhotoModel;

import java.util.HashMap;

public class BookmarkManager {
    private static BookmarkManager instance;
    /**
     * Keys are TopicSummary objects, so a lookup depends on that class's equals and hashCode. The
     * value is the requested state while the request runs.
     */
    private HashMap<TopicSummary, Boolean> bookmarkStates = new HashMap<TopicSummary, Boolean>();
    // The same for photos (by photo id) and offers (by coupon id).
    private HashMap<String, Boolean> photoStates = new HashMap<String, Boolean>();
    /**
     * Holds the whole offer model rather than a flag, so getOffer can return the very object whose
     * flag was flipped.
     */
    private HashMap<String, DealsCouponItemModel> offers = new HashMap<String, DealsCouponItemModel>();
    private BookmarkManager() {

    }

    /**
     * The synchronized lazy creation stops two threads from each building a separate instance.
     */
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
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // invoke API
        SnapApi.getInstance().followTrending(context, topic.id + "", bookmarked, new ApiCallback<Boolean>() {
            @Override
            public void onSuccess(int httpStatus, int errorCode, byte[] rawData, Boolean data) {
                if (context == null) {
                    return;
                }
                // On success only the pending entry is removed, since observers already heard the
                // new state when the request started.
                bookmarkStates.remove(topic);
            }

            @Override
            public void onFailure(int httpStatus, int errorCode, Exception e, Boolean data) {
                if (context == null) {
                    return;
                }
                // Unlike the photo and offer paths, the TopicSummary itself is not changed on
                // failure. Only the inverse broadcast tells observers to undo.
                bookmarkStates.remove(topic);
                Intent intent = new Intent("broadcast_bookmark_editorPick");
                intent.putExtra("id", topic.id);
                intent.putExtra("bookmarked", !bookmarked);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    public void clear() {
        // Only topic states are dropped here; pending photo and offer entries stay.
        bookmarkStates.clear();
    }

    /**
     * The photo's flag is already flipped by the caller; observers hear it at once, a failed
     * request broadcasts the old value.
     */
    public void toggleBookmark(final Context context, final PhotoModel photo) {
        final String photoId = photo.SnapPhotoId;
        final boolean bookmarked = photo.isBookmarked;
        // Example: the caller flips isBookmarked from false to true. The map stores true and true
        // is broadcast. If the request fails, the flag goes back to false and false is broadcast.
        photoStates.put(photoId, bookmarked);
        sendPhotoBroadcast(context, photoId, bookmarked);
        SnapApi.getInstance().bookmarkPhoto(context, photoId, bookmarked, new ApiCallback<Object>() {
            @Override
            public void onSuccess(int httpStatus, int errorCode, byte[] rawData, Object data) {
                photoStates.remove(photoId);
            }

            @Override
            public void onFailure(int httpStatus, int errorCode, Exception e, Object data) {
                photoStates.remove(photoId);
                photo.isBookmarked = !bookmarked;
                sendPhotoBroadcast(context, photoId, !bookmarked);
            }
        });
    }

    /**
     * The requested state of a photo bookmark still in flight, else null.
     */
    public Boolean getBookmarkState(String photoId) {
        // A null result means no request is pending for this id, so the caller should rely on the
        // photo model's own flag.
        return photoStates.get(photoId);
    }

    private void sendPhotoBroadcast(Context context, String photoId, boolean bookmarked) {
        Intent intent = new Intent("broadcast_bookmark_photo");
        intent.putExtra("id", photoId);
        intent.putExtra("bookmarked", bookmarked);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * As for photos: the offer's flag is already flipped by the caller. A refusal for want of a
     * login (401) also asks the user to log in.
     */
    public void toggleBookmark(final Context context, final DealsCouponItemModel offer) {
        final String couponId = offer.couponId;
        final boolean bookmarked = offer.isBookmarked;
        // A second toggle on the same coupon before the first one finishes replaces this entry,
        // and whichever callback returns first removes it.
        offers.put(couponId, offer);
        sendOfferBroadcast(context, couponId, bookmarked);
        RestaurantApi.getInstance().bookmarkOffer(context, couponId, bookmarked, offer.regionId, new ApiCallback<Boolean>() {
            @Override
            public void onSuccess(int httpStatus, int errorCode, byte[] rawData, Boolean success) {
                offers.remove(couponId);
            }

            @Override
            public void onFailure(int httpStatus, int errorCode, Exception e, Boolean success) {
                offers.remove(couponId);
                offer.isBookmarked = !bookmarked;
                sendOfferBroadcast(context, couponId, !bookmarked);
                // The login prompt comes after the rollback broadcast, so the offer already shows
                // its old state when the dialog opens.
                if (httpStatus == 401) {
                    DialogHelper.showLoginDialog(context);
                }
            }
        });
    }

    /**
     * The offer whose bookmark request is still in flight, else null.
     */
    public DealsCouponItemModel getOffer(String couponId) {
        return offers.get(couponId);
    }

    public void removeCoupon(String couponId) {
        // Removing the entry does not cancel the request; its later callback simply finds nothing
        // to remove.
        offers.remove(couponId);
    }

    private void sendOfferBroadcast(Context context, String couponId, boolean bookmarked) {
        Intent intent = new Intent("broadcast_bookmark_offer");
        // Offers use the extra key "coupon_id", while topics and photos use "id", so each receiver
        // must read the key that matches its action.
        intent.putExtra("coupon_id", couponId);
        intent.putExtra("bookmarked", bookmarked);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
