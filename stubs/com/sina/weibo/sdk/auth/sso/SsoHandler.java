// Stand-in for the Weibo SDK (can't be had here): Weibo sign-in; Weibo is never installed, so it reports an error.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    public SsoHandler(Activity activity) {
    }

    public void authorize(WeiboAuthListener listener) {
        listener.onWeiboException(new Exception("Weibo is not installed"));
    }

    // The sign-in screen's result; none is ever pending.
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
