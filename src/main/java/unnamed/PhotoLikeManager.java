/*
 * Keeps a process-wide record of like and unlike actions on photos and sends each one to the
 * server. like and unlike record the new state in an in-memory map at once, log a tracking event
 * and issue the request; the callback then broadcasts the outcome locally under one action name.
 * On failure the map entry is dropped and the opposite state is broadcast so listeners can revert;
 * a successful like with a non-empty seoUrl may also be shared.
 */
package unnamed;

import android.support.v4.content.LocalBroadcastManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PhotoModel;

import java.util.HashMap;

public class PhotoLikeManager {
    private static PhotoLikeManager instance;

    /**
     * Keyed by photo id and holding only states changed in this process, so a missing key means no
     * local change is known.
     */
    private HashMap<String,Boolean> likeStates = new HashMap<String,Boolean>();

    private PhotoLikeManager()
    {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized PhotoLikeManager getInstance()
    {
        if (instance == null)
            instance = new PhotoLikeManager();
        return instance;
    }

    public void like(Context context, PhotoModel photo) {
        Tracker.getInstance().trackEvent(context, "Others", "Like");
        likeStates.put(photo.SnapPhotoId, true);
        sendLikeRequest(context, photo, true);
    }

    public void unlike(Context context, PhotoModel photo) {
        Tracker.getInstance().trackEvent(context, "Others", "Unlike");
        likeStates.put(photo.SnapPhotoId, false);
        sendLikeRequest(context, photo, false);
    }

    /**
     * Returns null, not false, for ids with no recorded action or whose entry a failed request
     * removed.
     */
    public Boolean getLikeState(String photoId) {
        return likeStates.get(photoId);
    }

    private void sendLikeRequest(final Context context, final PhotoModel model, final boolean liked) {
        Log.v("Bookmarked", "callLikePhotoApi "+liked);
        SnapApi.getInstance().likePhoto(context, model.SnapPhotoId, liked, new ApiCallback () {
            @Override
            public void onFailure(int httpCode, int apiCode, Exception e, Object tag) {
                handleFailure(httpCode, apiCode, e, (Boolean) tag);
            }

            @Override
            public void onSuccess(int httpCode, int apiCode, byte[] response, Object tag) {
                handleSuccess(httpCode, apiCode, response, (Boolean) tag);
            }

            public void handleSuccess(int httpCode, int apiCode, byte[] response, Boolean tag) {
                ShareContent share = new ShareContent("", "", context.getString(R.string.share_like_content), model.seoUrl, 
                        ImageUrlBuilder.getInstance(context).buildUrl(model.PhotoUrl).url, "", null, "");
                
                Intent likedBroadcast = new Intent("broadcast_LIKE_photo");
                likedBroadcast.putExtra("id", model.SnapPhotoId);
                // Uses the captured requested state rather than the callback tag.
                likedBroadcast.putExtra("liked", liked);
                LocalBroadcastManager.getInstance(context).sendBroadcast(likedBroadcast);
                
                if (liked && !StringUtils.isEmpty(model.seoUrl)) {
                    new SnsShareHelper(context).shareIfEnabled(share, SnsShareHelper.SnsAction.LIKE);
                }
            }

            public void handleFailure(int httpCode, int apiCode, Exception e, Boolean tag) {
                if (context == null) return;
                // The request did not go through, so the server's state stands again.
                likeStates.remove(model.SnapPhotoId);
                Intent likedFail = new Intent("broadcast_LIKE_photo");
                likedFail.putExtra("id", model.SnapPhotoId);
                // Reports the state the photo had before the request, e.g. a failed like
                // broadcasts liked=false.
                likedFail.putExtra("liked", !liked);
                LocalBroadcastManager.getInstance(context).sendBroadcast(likedFail);
            }
        });
    }

    /**
     * Afterwards getLikeState returns null for every id.
     */
    public void clearStates() {
        likeStates.clear();
    }
}
