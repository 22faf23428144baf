/*
 * Signs in to Weibo, fetches the user's profile and friends, and posts statuses, reporting every
 * outcome to the registered listeners. login either reuses a stored unexpired token or starts SDK
 * authorization, whose result must be passed back through handleActivityResult. Both paths end in
 * notifyLoginStatus, which on success starts refreshSocialProfile. The token kept in
 * WeiboSessionStore is the shared state: login writes it, logout clears it, and the profile and
 * share calls read it afresh. One lazily created instance serves every caller.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.FriendshipsAPI;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The Weibo platform: sign-in through the Weibo SDK, the session and profile kept in
 * WeiboSessionStore, and posting to Weibo. A successful login is followed by a profile request,
 * whose FriendRecord reaches the listeners' getProfileStatus, and a friends request, whose List of
 * FriendRecord reaches their getFriendsStatus.
 */
public class SnsShareManager extends ShareHelper {
    /**
     * Created on the first getInstance call under the class lock and kept for the life of the
     * process.
     */
    private static SnsShareManager instance;
    /**
     * Kept from the latest authorize call so that handleActivityResult can hand it the sign-in
     * screen's result; null until the first SDK sign-in.
     */
    private SsoHandler ssoHandler;
    private boolean autoLoginEnabled = true;
    /**
     * Counts refreshSocialProfile calls; notifyLoginStatus compares it before and after the
     * listeners run, to tell whether one of them already asked for the profile.
     */
    private int profileRequests;

    /**
     * Synchronized, so two first callers cannot create two instances.
     */
    public static synchronized SnsShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new SnsShareManager();
        }
        return instance;
    }

    /**
     * With auto login on, a valid stored session counts as logged in without asking Weibo.
     */
    public void setAutoLoginEnabled(boolean enabled) {
        autoLoginEnabled = enabled;
    }

    public Oauth2AccessToken getAccount(Context context) {
        return WeiboSessionStore.readAccessToken(context);
    }

    @Override
    public boolean isLoggedIn(Context context) {
        Oauth2AccessToken token = getAccount(context);
        // Logged in means a non-empty token whose expiry, in epoch milliseconds, is still ahead of
        // now. A token saved without expires_in gets expiry = now, so it counts as expired at
        // once.
        return !TextUtils.isEmpty(token.getToken()) && token.getExpiresTime() > System.currentTimeMillis();
    }

    @Override
    public void login(final Activity activity, Handler handler, CountryCode countryCode) {
        // With auto login on, a stored unexpired token skips the SDK entirely and reports success
        // with that token, which also starts the profile request.
        if (autoLoginEnabled && isLoggedIn(activity)) {
            notifyLoginStatus(activity, true, getAccount(activity));
            return;
        }
        // A fresh handler is made for each attempt and stays in the field, so the activity's
        // result can be routed back to it.
        ssoHandler = new SsoHandler(activity);
        ssoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                Oauth2AccessToken token = new Oauth2AccessToken();
                token.setUid(values.getString("uid"));
                token.setToken(values.getString("access_token"));
                // expires_in is in seconds, so it is scaled to milliseconds and added to now; e.g.
                // "3600" at now = 1,000,000 ms gives an expiry of 4,600,000.
                token.setExpiresTime(System.currentTimeMillis() + Long.parseLong(values.getString("expires_in", "0")) * 1000L);
                // Saved before notifying, so the profile request that notifyLoginStatus starts
                // reads this token through getAccount.
                WeiboSessionStore.saveAccessToken(activity, token);
                notifyLoginStatus(activity, true, token);
            }

            @Override
            public void onWeiboException(Exception e) {
                notifyLoginStatus(activity, false, e);
            }

            @Override
            public void onCancel() {
                // A cancel reports failure with a null response; an SDK error carries its
                // exception instead.
                notifyLoginStatus(activity, false, null);
            }
        });
    }

    /**
     * Hands the Weibo sign-in screen's result to the pending sign-in.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Does nothing when no SDK sign-in was started, e.g. when auto login answered from the
        // stored token.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void logout(Activity activity, Handler handler) {
        // After clearing, isLoggedIn is false and the next login goes through the SDK.
        WeiboSessionStore.clearAccessToken(activity);
    }

    /**
     * Requests the signed-in user's Weibo profile, saves it and reports it as a FriendRecord; then
     * requests the user's friends.
     */
    public void refreshSocialProfile(final Context context) {
        // Counted before any request goes out, so notifyLoginStatus sees a call made from inside a
        // login listener.
        profileRequests++;
        final Oauth2AccessToken token = getAccount(context);
        new UsersAPI(token).show(token.getUid(), new RequestListener() {
            @Override
            public void onComplete(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    FriendRecord record = new FriendRecord();
                    // The id and token come from the session token, not from the reply. The reply
                    // supplies only name, gender and avatar, each of which is empty when absent,
                    // because optString is used.
                    record.snsId = token.getUid();
                    record.token = token.getToken();
                    record.name = json.optString("screen_name");
                    record.gender = json.optString("gender");
                    record.figureUrl = json.optString("avatar_large");
                    // Stored before the listeners hear of it, so they can already read the saved
                    // profile.
                    WeiboSessionStore.saveWeiboInfo(record.name, record.snsId, null, record.gender, null, context);
                    WeiboSessionStore.saveProfileImageUrl(record.figureUrl, context);
                    notifyProfileStatus(context, true, record);
                } catch (JSONException e) {
                    notifyProfileStatus(context, false, e);
                }
            }

            @Override
            public void onWeiboException(Exception e) {
                notifyProfileStatus(context, false, e);
            }
        });
        // Sent right away alongside the profile request rather than after its reply, so the
        // friends and profile results may arrive in either order.
        refreshFriends(token);
    }

    /**
     * Requests the Weibo friends of the token's user and reports them as a List of FriendRecord.
     */
    private void refreshFriends(Oauth2AccessToken token) {
        new FriendshipsAPI(token).friends(token.getUid(), new RequestListener() {
            @Override
            public void onComplete(String response) {
                try {
                    // A missing "users" array, or any user without "idstr", fails the whole list
                    // with a JSONException. A missing screen_name only leaves that name empty.
                    JSONArray users = new JSONObject(response).getJSONArray("users");
                    List<FriendRecord> friends = new ArrayList<>();
                    for (int i = 0; i < users.length(); i++) {
                        FriendRecord friend = new FriendRecord();
                        friend.snsId = users.getJSONObject(i).getString("idstr");
                        friend.name = users.getJSONObject(i).optString("screen_name");
                        friends.add(friend);
                    }
                    notifyFriendsStatus(friends, null);
                } catch (JSONException e) {
                    notifyFriendsStatus(null, e);
                }
            }

            @Override
            public void onWeiboException(Exception e) {
                notifyFriendsStatus(null, e);
            }
        });
    }

    private void notifyFriendsStatus(List<FriendRecord> friends, Exception error) {
        for (PlatformStatusListener listener : listeners) {
            // Success is judged by whether a list exists, so an empty list still counts as a
            // success.
            listener.getFriendsStatus(friends != null, friends, error);
        }
    }

    /**
     * Posts the text and link as a status of the signed-in Weibo user.
     */
    @Override
    public void share(Context context, ShareContent shareContent) {
        String status = shareContent.getDescription();
        // The link is appended after one space: description "Nice view" with target URL U posts
        // "Nice view U". With no link, the description is posted alone.
        if (!TextUtils.isEmpty(shareContent.getTargetUrl())) {
            status += " " + shareContent.getTargetUrl();
        }
        new StatusesAPI(getAccount(context)).update(status, new RequestListener() {
            @Override
            public void onComplete(String response) {
                notifyPostStatus(true, response);
            }

            @Override
            public void onWeiboException(Exception e) {
                notifyPostStatus(false, e);
            }
        });
    }

    /**
     * Listeners hear of the login; a successful one goes on to the profile request, unless a
     * listener has just asked for it.
     */
    @Override
    public void notifyLoginStatus(Context context, boolean isSuccess, Object response) {
        // Example: profileRequests is 3 and a listener calls refreshSocialProfile, making it 4.
        // Since 4 != 3, no second request goes out. With no such listener it stays 3 and one
        // request is made. A failed login never starts one.
        int requested = profileRequests;
        for (PlatformStatusListener listener : listeners) {
            listener.loginStatus(PlatformType.Weibo, isSuccess, response);
        }
        if (isSuccess && profileRequests == requested) {
            refreshSocialProfile(context);
        }
    }

    @Override
    public void notifyProfileStatus(Context context, boolean isSuccess, Object response) {
        for (PlatformStatusListener listener : listeners) {
            listener.getProfileStatus(PlatformType.Weibo, isSuccess, response);
        }
    }

    @Override
    public void notifyPostStatus(boolean isSuccess, Object response) {
        for (PlatformStatusListener listener : listeners) {
            listener.postStatus(PlatformType.Weibo, isSuccess, response);
        }
    }
}
