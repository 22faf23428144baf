// Stand-in for the Tencent QQ SDK (can't be had here): keeps the session it is given. Sign-in signs in one stand-in
// account at once: its openid and nickname are the system properties qq.openid and qq.nickname (default "qq-1" and
// "QQ user"); the local server decides whether that openid is linked to a user. Sharing reports an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private String accessToken;
    private String openId;
    private long expiresAt;

    /**
     * appId and context are ignored here, and each call gives a new, empty session.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    /** The stand-in account's setting named key (openid or nickname). */
    public static String account(String key) {
        return System.getProperty("qq." + key, key.equals("openid") ? "qq-1" : "QQ user");
    }

    /**
     * Completes at once with a fixed reply and shows no screen, so onCancel never comes; the QQ
     * SDK opens QQ or a web sign-in and answers later.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        try {
            listener.onComplete(new JSONObject().put("openid", account("openid"))
                    .put("access_token", "token-" + account("openid")).put("expires_in", "86400"));
        } catch (JSONException e) {
            listener.onError(new UiError(e.getMessage()));
        }
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError("QQ is not installed"));
    }

    // expiresIn: seconds from now.
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public QQToken getQQToken() {
        return new QQToken(accessToken);
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
        expiresAt = 0L;
    }
}
