// Stand-in for the WeChat SDK's API factory (can't be had here).
package unnamed;

import android.content.Context;

public class WeChatFactory {
    public static WeChatApi create(Context context, String appId) {
        return new WeChatApi();
    }
}
