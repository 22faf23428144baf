// Stand-in for the Weibo SDK (can't be had here): Weibo sign-in. It signs in one stand-in account at once: its id
// and screen name are the system properties weibo.uid and weibo.name (default "wb-1" and "Weibo user"), its friends'
// ids weibo.friends (comma-separated, none by default). The local server decides whether that id is linked to a user.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    public SsoHandler(Activity activity) {
    }

    /** The stand-in account's setting named key (uid, name or friends). */
    public static String account(String key) {
        return System.getProperty("weibo." + key, key.equals("uid") ? "wb-1" : key.equals("name") ? "Weibo user" : "");
    }

    /**
     * Completes at once, shows no sign-in and never calls onCancel or onWeiboException, unlike the
     * Weibo SDK's authorize.
     */
    public void authorize(WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("uid", account("uid"));
        values.putString("access_token", "token-" + account("uid"));
        values.putString("expires_in", "86400");
        listener.onComplete(values);
    }

    // The sign-in screen's result; none is ever pending.
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
