// Stand-in for the Sina Weibo SDK sign-in handler com.sina.weibo.sdk.auth.sso.SsoHandler. No
// registry serves the SDK and there is no Weibo client: authorize() signs in a stand-in Weibo
// account at once, and the listener's onComplete gets uid, access_token, expires_in, screen_name
// and profile_image_url (a photo that the stand-in content server, the setting
// soltetro.server.host, serves), on the main thread.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    public static final String STAND_IN_UID = "5000000001";
    public static final String STAND_IN_SCREEN_NAME = "微博用户(stand-in)";

    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle values = new Bundle();
                values.putString("uid", STAND_IN_UID);
                values.putString("access_token", "2.00STANDIN" + Long.toHexString(System.currentTimeMillis()));
                values.putString("expires_in", "157679999");
                values.putString("remind_in", "157679999");
                values.putString("screen_name", STAND_IN_SCREEN_NAME);
                values.putString("profile_image_url", "http://" + System.getProperty("soltetro.server.host") + "/figure/weibo/" + STAND_IN_UID + ".jpg");
                listener.onComplete(values);
            }
        });
    }

    public void authorizeClientSso(WeiboAuthListener listener) {
        authorize(listener);
    }

    /** The stand-in answers in authorize itself; nothing comes back through activity results. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
