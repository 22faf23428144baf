// Stand-in for the Tencent QQ SDK (can't be had here): the callback of QQ sign-in, profile and share calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
