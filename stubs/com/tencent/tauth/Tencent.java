// Stand-in for the Tencent QQ SDK (can't be had here): keeps the session it is given; QQ is never installed,
// so sign-in and sharing report an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private String accessToken;
    private String openId;
    private long expiresAt;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError("QQ is not installed"));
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
