// Stand-in for com.weibo.android.ui.Base64Encoder from the Weibo client library the app linked
// (no registry serves it): plain Base64 without line breaks, as used for HTTP Basic credentials.
package com.weibo.android.ui;

public class Base64Encoder {
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
