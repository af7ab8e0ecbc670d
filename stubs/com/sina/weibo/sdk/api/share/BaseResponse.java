// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), part of the plain stand-in in stubs/com/sina.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    /** WBConstants.ErrorCode: 0 ok, 1 cancel, 2 fail. */
    public int errCode;
    public String errMsg;
    public String transaction;
}
