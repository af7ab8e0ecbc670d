// Stand-in for the Tencent QQ open SDK class com.tencent.connect.auth.QQAuth (the app only keeps
// an unused field of this type).
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
    private final QQToken token;

    private QQAuth(String appId) {
        token = new QQToken(appId);
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth(appId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }
}
