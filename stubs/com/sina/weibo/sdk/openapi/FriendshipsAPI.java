// Stand-in for the Weibo SDK (can't be had here): a Weibo user's friends; the stand-in account that SsoHandler signs
// in has those its setting weibo.friends names, any other user none.
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendshipsAPI {
    public FriendshipsAPI(Oauth2AccessToken token) {
    }

    // Answers {"users":[{"idstr":...}, ...]}.
    public void friends(String uid, RequestListener listener) {
        // Answers at once without the network, each friend only as idstr and with no cursors,
        // unlike the Weibo API.
        try {
            JSONArray users = new JSONArray();
            for (String id : SsoHandler.account("friends").split(",")) {
                if (!id.isEmpty() && uid.equals(SsoHandler.account("uid"))) users.put(new JSONObject().put("idstr", id));
            }
            listener.onComplete(new JSONObject().put("users", users).toString());
        } catch (JSONException e) {
            listener.onWeiboException(e);
        }
    }
}
