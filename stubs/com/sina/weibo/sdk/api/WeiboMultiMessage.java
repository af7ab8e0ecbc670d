// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), part of the plain stand-in in stubs/com/sina.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
