// Stand-in for the Tencent QQ SDK (can't be had here): the QQ profile request; QQ's server can't be reached,
// so it reports an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError("QQ is not installed"));
    }
}
