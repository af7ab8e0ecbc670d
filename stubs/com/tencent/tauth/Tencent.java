// Stand-in for the Tencent QQ open SDK entry com.tencent.tauth.Tencent. No registry serves the SDK
// and there is no QQ client here: this plain stand-in signs in a stand-in QQ account at once
// (onComplete with ret 0, openid, access_token, expires_in) and accepts every share (onComplete
// with ret 0). Callbacks run on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final String TAG = "QQStandIn";
    public static final String STAND_IN_OPENID = "STANDINQQOPENID0000000000000001";
    public static final String STAND_IN_NICKNAME = "QQ用户(stand-in)";

    private final QQToken token;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public String getAppId() {
        return token.getAppId();
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    /** Signs in the stand-in account; 0 means the login was started. */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final String accessToken = "STANDINQQTOKEN" + Long.toHexString(System.currentTimeMillis()).toUpperCase();
        token.setOpenId(STAND_IN_OPENID);
        token.setAccessToken(accessToken, "7776000");
        Log.d(TAG, "login scope " + scope);
        final JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
            json.put("openid", STAND_IN_OPENID);
            json.put("access_token", accessToken);
            json.put("pay_token", "");
            json.put("expires_in", "7776000");
            json.put("msg", "");
        } catch (JSONException e) {
            // not reached
        }
        complete(listener, json);
        return 0;
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, "0");
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("QQ", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("Qzone", params, listener);
    }

    /** The stand-in answers at once, so there is no result to take from an activity result. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** The stand-in answers at once, so there is no result to hand to the listener. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private void share(String target, Bundle params, IUiListener listener) {
        Log.d(TAG, "share to " + target + ": " + params);
        JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
        } catch (JSONException e) {
            // not reached
        }
        complete(listener, json);
    }

    private void complete(final IUiListener listener, final Object response) {
        if (listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
