// Stand-in for the Weibo SDK (can't be had here): the callback of a Weibo API request.
package com.sina.weibo.sdk.net;

public interface RequestListener {
    void onComplete(String response);

    /**
     * Any Exception here; the Weibo SDK passes a WeiboException.
     */
    void onWeiboException(Exception e);
}
