package cn.soltetro.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * A download link in a play-page web card is handed to the system (browser / download manager).
 */
public class WebViewDownLoadListener implements DownloadListener {
    private final Activity activity;

    public WebViewDownLoadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        // Called with no activity or no URL, it does nothing.
        if (activity == null || url == null) {
            return;
        }
        try {
            // Mimetype and length are not used; the system picks the handler from the URL alone.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app to open the URL, nothing is shown to the user.
            AppLog.error(e);
        }
    }
}
