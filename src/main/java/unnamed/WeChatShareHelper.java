/*
 * Shares a ShareContent through the WeChat SDK from an activity, using a lazily created singleton.
 * With a bitmap, it sends a webpage message with a 150×150 thumbnail; without one, it sends a text
 * message. The scene depends on the default login style, and the activity is finished after
 * sending. When WeChat is not installed, a dialog from the previously set builder is shown, if one
 * was set.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WeChatShareHelper extends ShareHelper {

    private static WeChatShareHelper instance;

    public static WeChatShareHelper getInstance() {
        if (instance == null) {
            instance = new WeChatShareHelper();
        }
        return instance;
    }

    private AlertDialog.Builder dialogBuilder;
    private WeChatApi wxApi;

    public void setDialogBuilder(AlertDialog.Builder builder) {
        this.dialogBuilder = builder;
    }

    public void shareContent(Activity activity, ShareContent shareContent) {
        // A new API object is created and registered on every share call.
        wxApi = WeChatFactory.create(activity, "YOUR_WECHAT_APP_ID");
        if (wxApi.isInstalled()) {
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            SendMessageRequest.Params request = new SendMessageRequest.Params();


            if (shareContent.getBitmap() != null) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareContent.getTargetUrl();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = shareContent.getTitle();
                Bitmap thumb = Bitmap.createScaledBitmap(shareContent.getBitmap(), 150, 150, true);
                msg.thumbData = BitmapUtils.compress(thumb, true);
                request.transaction = createRequestId("webpage");
                request.message = msg;
            } else {
                WXTextObject textObj = new WXTextObject();
                // Title and description are joined with no separator, so "Sale" and "Today" give
                // "SaleToday".
                textObj.text = shareContent.getTitle() + shareContent.getDescription();
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = textObj;
                msg.description = shareContent.getTitle() + shareContent.getDescription();
                request.transaction = createRequestId("text");
                request.message = msg;
            }
            // 0 sends to a chat session, 1 to the timeline
            if (LoginConfig.defaultLoginStyle.equals(SharePlatform.WECHAT)) {
                request.scene = 0;
            } else {
                request.scene = 1;
            }

            wxApi.sendRequest(request);
            activity.finish();
        } else {
            if (dialogBuilder != null) {
                dialogBuilder.create().show();
            }
        }

    }

    /**
     * The transaction id is the prefix followed by the current time in milliseconds, such as
     * "text" plus that count. A null prefix yields the time alone.
     */
    private String createRequestId(String prefix) {
        if (prefix == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return prefix + System.currentTimeMillis();
        }
    }

}
