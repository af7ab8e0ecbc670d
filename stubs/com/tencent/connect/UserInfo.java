// Stand-in for the Tencent QQ open SDK user-profile request com.tencent.connect.UserInfo: answers
// with the stand-in account's profile (see com.tencent.tauth.Tencent), whose photo the stand-in
// content server (the setting soltetro.server.host) serves.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (token == null || !token.isSessionValid()) {
                    listener.onError(new UiError(100030, "not logged in", null));
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("ret", 0);
                    json.put("msg", "");
                    json.put("nickname", com.tencent.tauth.Tencent.STAND_IN_NICKNAME);
                    json.put("gender", "男");
                    String figure = "http://" + System.getProperty("soltetro.server.host") + "/figure/qq/" + token.getOpenId();
                    json.put("figureurl_qq_1", figure + "/40");
                    json.put("figureurl_qq_2", figure + "/100");
                    listener.onComplete(json);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }
}
