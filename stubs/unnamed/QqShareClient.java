// Stand-in for the Tencent QQ SDK's share and profile client (can't be had here): a share answers done;
// sign-in and profile report, like the Tencent stand-in, that QQ is not installed.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqShareClient {
    public QqShareClient(QQToken token) {
    }

    public void shareToQq(Activity activity, Bundle params, IUiListener listener) {
        listener.onComplete(new JSONObject());
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onComplete(new JSONObject());
    }

    public void login(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError("QQ is not installed"));
    }

    public void requestUserInfo(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError("QQ is not installed"));
    }
}
