// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi), part of the plain stand-in in stubs/com/tencent/mm.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    public WXTextObject() {
    }

    public WXTextObject(String text) {
        this.text = text;
    }

    @Override
    public int type() {
        return 1;
    }
}
