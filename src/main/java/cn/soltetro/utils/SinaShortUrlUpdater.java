/*
 * Sends one blocking HTTP GET to the Weibo short URL force-update endpoint for a given long URL
 * and logs the response body. The request URL is built by hand from the endpoint, the access token
 * and the encoded long URL, and the logs show the token masked.
 */
package cn.soltetro.utils;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SinaShortUrlUpdater {

    public static final boolean DEBUG = true;

    private static final String forceUpdateUrl = "https://api.weibo.com/2/short_url/info/force_update.json";
    
    /**
     * 强制更新短链信息
     */
    public static void updateShortUrl(String accessToken, String longUrl) {
        // access token is kept out of the log
        AppLog.info("SinaHttpGet get() access_token *** --url_long " + longUrl);
        String url = forceUpdateUrl;
        StringBuffer sb = new StringBuffer(url);
        // The token is appended as given, while the long URL is percent-encoded with Uri.encode so
        // that its own '?', '&' and '=' stay inside the parameter value.
        sb.append("?").append("access_token").append("=").append(accessToken);
        sb.append("&").append("url_long").append("=").append(Uri.encode(longUrl));

        AppLog.info("SinaHttpGet get() get url " + url + "?access_token=***&url_long=" + Uri.encode(longUrl));
        HttpGet httpGet = new HttpGet(sb.toString());
        HttpClient httpClient = new DefaultHttpClient();
        try {
            // Runs on the calling thread and waits for the server's reply.
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is));
            StringBuffer sb1 = new StringBuffer();
            String line = null;
            // Response lines are joined with no separator, so the logged body loses its line
            // breaks.
            while ((line = reader.readLine()) != null) {
                sb1.append(line);
            }
            AppLog.info("SinaHttpGet get() result " + sb1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    
}
