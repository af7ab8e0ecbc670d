// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), part of the plain stand-in in stubs/com/sina.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
