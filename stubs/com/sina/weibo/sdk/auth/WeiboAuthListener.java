// Stand-in for the Weibo SDK (can't be had here): the callback of a Weibo sign-in.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public interface WeiboAuthListener {
    // values: uid, access_token, expires_in (seconds)
    void onComplete(Bundle values);

    /**
     * Any Exception here; the Weibo SDK passes a WeiboException.
     */
    void onWeiboException(Exception e);

    void onCancel();
}
