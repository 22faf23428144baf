/*
 * Keeps, for the session, the latest model of each user whose follow state was changed, which
 * getUser hands back. followUser records the user first, then sends the state to the server. Only
 * a successful reply broadcasts the change and may share it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.UserFollowApiModel;

import java.util.HashMap;

/**
 * Users whose follow state changed in this session, by SnapUserId. followUser keeps the user and
 * sends its current isFollowed to the server; on success the change is broadcast as
 * "broadcast_follow_user" with the SSOUserId as "id" and the state as "followed", and a follow is
 * shared when the sharing settings ask for it.
 */
public class UserCache {
    private static UserCache instance;

    /**
     * Keyed by SnapUserId. Entries are added or replaced but never removed, and all access holds
     * the instance lock.
     */
    private final HashMap<String, UserModel> users = new HashMap<String, UserModel>();

    private UserCache() {
    }

    public static synchronized UserCache getInstance() {
        if (instance == null) {
            instance = new UserCache();
        }
        return instance;
    }

    /**
     * Null when the user's follow state was not changed in this session.
     */
    public synchronized UserModel getUser(String snapUserId) {
        return users.get(snapUserId);
    }

    public void followUser(final Context context, final UserModel user, int cityId, String langCode) {
        synchronized (this) {
            // Stored before the request, so getUser reflects the new state even if the server call
            // fails.
            users.put(user.SnapUserId, user);
        }
        // Captured once, so the request, the broadcast and the share all use the same state even
        // if the model changes meanwhile.
        final boolean followed = user.isFollowed;
        SnapLegacyApiManager.getInstance().followUser(context, cityId, langCode, user.SSOUserId, followed, new ApiCallback<UserFollowApiModel>() {
            @Override
            public void onSuccess(int statusCode, int apiStatus, byte[] body, UserFollowApiModel data) {
                Intent intent = new Intent("broadcast_follow_user");
                intent.putExtra("id", user.SSOUserId);
                intent.putExtra("followed", followed);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                // Only follows are passed to shareIfEnabled; unfollows are just broadcast.
                if (followed) {
                    new SnsShareHelper(context).shareIfEnabled(new ShareContent("", "", context.getString(R.string.share_follow_content,
                            user.Username), "", user.PhotoIcon, "", null, ""), SnsShareHelper.SnsAction.FOLLOW);
                }
            }

            @Override
            public void onFailure(int statusCode, int apiStatus, Exception e, UserFollowApiModel data) {
            }
        });
    }
}
