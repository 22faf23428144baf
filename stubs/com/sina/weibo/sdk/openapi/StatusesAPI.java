// Stand-in for the Weibo SDK (can't be had here): posting a Weibo status; answers done.
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {
    public StatusesAPI(Oauth2AccessToken token) {
    }

    public void update(String status, RequestListener listener) {
        // Posts nothing; the Weibo API answers with the posted status.
        listener.onComplete("{}");
    }
}
