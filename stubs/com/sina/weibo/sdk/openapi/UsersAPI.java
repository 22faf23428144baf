// Stand-in for the Weibo SDK (can't be had here): the Weibo profile request; answers the id and the screen name of
// the stand-in account that SsoHandler signs in.
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
    public UsersAPI(Oauth2AccessToken token) {
    }

    public void show(String uid, RequestListener listener) {
        try {
            listener.onComplete(new JSONObject().put("idstr", uid).put("screen_name", SsoHandler.account("name")).toString());
        } catch (JSONException e) {
            listener.onWeiboException(e);
        }
    }
}
