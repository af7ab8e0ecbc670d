// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi), part of the plain stand-in in stubs/com/tencent/mm.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public WXWebpageObject() {
    }

    public WXWebpageObject(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    @Override
    public int type() {
        return 5;
    }
}
