/*
 * Forwards sharing, publishing, login and user-info requests unchanged to one QqShareClient built
 * from the given token, passing the activity, bundle and listener through.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class QqShareHelper {
  /**
   * Built once in the constructor, so all four calls go through the same client and token.
   */
  private QqShareClient shareHelper;

  public QqShareHelper(QQToken qqToken) {
    shareHelper = new QqShareClient(qqToken);
  }

  public void shareToQq(final Activity activity, Bundle bundle, IUiListener listener) {
    shareHelper.shareToQq(activity, bundle, listener);

  }

  public void publishToQzone(final Activity activity, Bundle bundle, IUiListener listener) {
    shareHelper.publishToQzone(activity, bundle, listener);
  }

  public void login(final Activity activity, Bundle bundle, IUiListener listener) {
    shareHelper.login(activity, bundle, listener);
  }

  public void requestUserInfo(final Activity activity, Bundle bundle, IUiListener listener) {
    shareHelper.requestUserInfo(activity, bundle, listener);
  }
}
