// Stand-in for the outside helper com.ming.app.util.net.NetworkUtil (no registry serves it),
// called by MineLiantongUnsubscribeActivity. Reports the active network as "wifi", "gprs"
// (mobile data) or "none".
package com.ming.app.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "gprs" : "none";
    }
}
