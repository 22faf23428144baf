// Stand-in for the WeChat SDK's send-message request (can't be had here).
package unnamed;

import com.tencent.mm.sdk.openapi.WXMediaMessage;

public class SendMessageRequest {
    public static class Params {
        public String transaction;
        public WXMediaMessage message;
        /** 0 a chat, 1 the timeline. */
        public int scene;
    }
}
