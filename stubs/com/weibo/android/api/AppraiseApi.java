// Stand-in for com.weibo.android.api.AppraiseApi from the Weibo client library the app linked (no
// registry serves it). The app uses it three ways:
// - request(params, handler): a GET of /api/ServiceCenter.do?<params> on the app's own server
//   (the address AppServerUtils gives); the reply goes to the handler as what 9, arg1 0 (or -1 on
//   failure), with the body under "praise" in the message data;
// - fetch/loadImage(url, handler): fetches a picture into the image loader's cache ahead of use;
//   nothing is posted to the handler;
// - getUserTimeline/getTopicTimeline: Weibo timelines, which can't be reached here; nothing is
//   posted.
package com.weibo.android.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.soltetro.utils.AppServerUtils;

public class AppraiseApi {
    private static final String TAG = "AppraiseApi";
    public static final int MSG_APPRAISE = 9;

    public AppraiseApi(Context context) {
    }

    public void request(final String params, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    URL url = new URL("http://" + AppServerUtils.getInstance().getServerHost(false)
                            + "/api/ServiceCenter.do?" + params);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setConnectTimeout(10000);
                    con.setReadTimeout(10000);
                    if (con.getResponseCode() == 200) {
                        InputStream in = con.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                        body = out.toString("UTF-8");
                    }
                    con.disconnect();
                } catch (Exception e) {
                    Log.w(TAG, "request failed: " + e);
                }
                if (handler != null) {
                    Message msg = handler.obtainMessage(MSG_APPRAISE);
                    msg.arg1 = body != null ? 0 : -1;
                    Bundle data = new Bundle();
                    data.putString("praise", body);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    public void fetch(String imageUrl, Handler handler) {
        if (TextUtils.isEmpty(imageUrl) || !ImageLoader.getInstance().isInited()) {
            return;
        }
        ImageLoader.getInstance().loadImage(imageUrl,
                (com.nostra13.universalimageloader.core.listener.ImageLoadingListener) null);
    }

    public void loadImage(String imageUrl, Handler handler) {
        fetch(imageUrl, handler);
    }

    public void getUserTimeline(String accessToken, String uid, String sinceId, String maxId, int page,
            int feature, int baseApp, int trimUser, int count, Handler handler) {
        Log.d(TAG, "Weibo user timeline not reachable (stand-in): " + uid);
    }

    public void getTopicTimeline(String accessToken, String topic, int page, int count, Handler handler) {
        Log.d(TAG, "Weibo topic timeline not reachable (stand-in): " + topic);
    }
}
