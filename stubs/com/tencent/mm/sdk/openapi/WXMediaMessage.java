// Stand-in for the WeChat SDK (can't be had here): the message a WeChat share sends.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public Object mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(Object mediaObject) {
        this.mediaObject = mediaObject;
    }
}
