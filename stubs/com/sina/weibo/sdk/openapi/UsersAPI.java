// Stand-in for the Weibo SDK (can't be had here): the Weibo profile request; Weibo can't be reached, so it
// reports an error.
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {
    public UsersAPI(Oauth2AccessToken token) {
    }

    public void show(String uid, RequestListener listener) {
        listener.onWeiboException(new Exception("Weibo can't be reached"));
    }
}
