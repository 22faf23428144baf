// Stand-in for the WeChat SDK (can't be had here): the link of a shared web page.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
    public String webpageUrl;
}
