// Stand-in for the Tencent QQ SDK (can't be had here): the QQ profile request; answers the nickname of the stand-in
// account that Tencent.login signs in.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        try {
            // Only a nickname here; QQ's reply also has ret, msg and avatar URLs.
            listener.onComplete(new JSONObject().put("nickname", Tencent.account("nickname")));
        } catch (JSONException e) {
            listener.onError(new UiError(e.getMessage()));
        }
    }
}
