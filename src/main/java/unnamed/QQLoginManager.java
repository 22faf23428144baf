/*
 * Drives QQ login, profile lookup and Qzone sharing through a lazily created static Tencent
 * client. login opens the SDK login screen only when no valid session exists. On completion,
 * saveSession stores the token and openid, and notifyLoginStatus then fetches the profile instead
 * of reporting login success. Listeners therefore learn of a successful login through
 * getProfileStatus, while failures and cancellations go to loginStatus and share results to
 * postStatus. Each of these goes to every non-null registered listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class QQLoginManager extends ShareHelper {
    /**
     * Created on the first login call and shared by all instances. doShare dereferences it without
     * a check, so sharing needs a prior login.
     */
    public static Tencent tencent;
    private static QQLoginManager instance;
    /**
     * Reused on every profile fetch and handed to listeners on success, so a later fetch
     * overwrites the object an earlier listener received.
     */
    private FriendRecord userData = new FriendRecord();
    private UserInfo userInfo;


    public static QQLoginManager getInstance() {
        if (instance == null) {
            instance = new QQLoginManager();
        }
        return instance;
    }

    @Override
    public boolean isLoggedIn(Context context) {
        if(tencent!=null){
            return tencent.isSessionValid();
        }
        return false;
    }

    @Override
    public void login(final Activity activity,Handler handler,CountryCode countryCode) {
        if (tencent == null) {
            tencent = Tencent.createInstance(QQConfig.appId, activity.getApplicationContext());
        }

        QQListenerAdapter loginListener = new QQListenerAdapter() {
            @Override
            public void onCancel() {
                notifyLoginStatus(activity, false, null);
            }

            @Override
            public void onError(UiError arg0) {
                super.onError(arg0);
                Log.i("-------QQ", "qq login error->" + arg0.errorMessage);
                notifyLoginStatus(activity, false, null);
            }

            @Override
            protected void doComplete(JSONObject values) {
                saveSession(values);
                notifyLoginStatus(activity, true, null);
            }
        };
        // When a session is already valid, the login screen is skipped and the success path runs
        // at once, which triggers a profile fetch.
        if (!tencent.isSessionValid()) {
            tencent.login(activity, "all", loginListener);
        } else {
            notifyLoginStatus(activity, true, null);
        }
    }

    /**
     * Applies the SDK login response to the shared client. getString throws when access_token,
     * expires_in or openid is absent, and the catch then leaves the session as it was. Empty
     * values are likewise ignored.
     */
    public static void saveSession(JSONObject values) {
        try {
            String accessToken = values.getString("access_token");
            String expires = values.getString("expires_in");
            String openId = values.getString("openid");
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(accessToken, expires);
                tencent.setOpenId(openId);
            }
        } catch (Exception e) {

        }
    }

    private void fetchUserInfo(final Context context) {
        // Returns without notifying anyone when there is no valid session, so callers get no
        // profile callback in that case.
        if (tencent == null || !tencent.isSessionValid()) {
            return;
        }
        IUiListener listener = new IUiListener() {

            @Override
            public void onError(UiError e) {
                notifyProfileStatus(context, false, null);
            }

            @Override
            public void onComplete(final Object response) {
                JSONObject json = (JSONObject) response;
                userData.name = json.optString("nickname", null);
                userData.gender = json.optString("gender", null);
                userData.figureUrl = json.optString("figureurl_qq_2", null);
                // Persists the profile with the openid and access token read from the client at
                // completion time, then reports the filled userData.
                QqInfoStore.saveQqInfo(userData.name, tencent.getOpenId(), tencent.getQQToken().getAccessToken(), null, userData.gender, userData.figureUrl, context);
                notifyProfileStatus(context, true, userData);
            }

            @Override
            public void onCancel() {
                // Cancelling the profile request also clears the stored QQ session before
                // reporting failure.
                QqInfoStore.clearSession(context);
                notifyProfileStatus(context, false, null);
            }

        };
        // snsId and token are set before the request, so they are already in userData when
        // onComplete passes it to listeners.
        userData.snsId = tencent.getOpenId();
        userData.token = tencent.getQQToken().getAccessToken();
        userInfo = new UserInfo(context, tencent.getQQToken());
        userInfo.getUserInfo(listener);

    }

    @Override
    public void logout(Activity activity,Handler handler) {
        // Logs out and clears the stored session only when a valid session exists; otherwise
        // nothing happens and no listener is called.
        if (tencent != null && tencent.isSessionValid()) {
            tencent.logout(activity);
            QqInfoStore.clearSession(activity);

        }
    }

    @Override
    public void notifyLoginStatus(Context context, boolean isSuccess, Object response) {
        if (isSuccess) {//登录成功后获取用户信息
            requestUserInfo(context);
        } else {
            // Only failure reaches loginStatus. The response is passed through unchanged, and
            // every caller here passes null.
            for (PlatformStatusListener listener : listeners) {
                if (listener != null) {
                    listener.loginStatus(PlatformType.QQ, isSuccess, response);
                }
            }
        }
    }

    @Override
    public void share(final Context context, final ShareContent shareContent){
        doShare(context, shareContent);
    }

    /**
     * Builds the Qzone bundle with the title always present, and targetUrl and a one-element
     * imageUrl list only when set. context must be an Activity, or the cast at the share call
     * throws ClassCastException.
     */
    private void doShare(final Context context, ShareContent content) {
        final Bundle params = new Bundle();
        params.putString("title", content.getTitle());
        if (content.getTargetUrl() != null) {
            params.putString("targetUrl", content.getTargetUrl());
        }
        if (content.getImageUrl() != null) {
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(content.getImageUrl());
            params.putStringArrayList("imageUrl", paths);
        }
        QQListenerAdapter uiListener = new QQListenerAdapter() {
            @Override
            protected void doComplete(JSONObject values) {
                String ret = values.optString("ret");
                // The SDK reports success as ret "0". A missing ret yields "" from optString and
                // counts as failure.
                if ("0".equals(ret)) {
                    notifyPostStatus(true, null);
                } else {
                    notifyPostStatus(false, null);
                }
            }

            @Override
            public void onError(UiError arg0) {
                super.onError(arg0);
                notifyPostStatus(false, null);
                Log.i("info", "arg0==" + arg0.toString());

            }
        };
        tencent.shareToQzone((Activity) context, params, uiListener);
    }

    @Override
    public void notifyPostStatus(boolean isSuccess, Object response) {
        for (PlatformStatusListener listener : listeners) {
            if (listener != null) {
                listener.postStatus(PlatformType.QQ, isSuccess, response);
            }
        }
    }

    /**
     *   获取用户信息
     * @param context
     */
    public void requestUserInfo(Context context){
        fetchUserInfo(context);
    }

    /**
     * 登录获取用户信息之后数据处理
     * @param context
     * @param isSuccess
     * @param response
     */
    @Override
    public void notifyProfileStatus(Context context, boolean isSuccess, Object response){
        for(PlatformStatusListener listener:listeners){
            if(listener!=null){
                listener.getProfileStatus(PlatformType.QQ, isSuccess, response);
            }
        }
    }



}
