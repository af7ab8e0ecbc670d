package cn.soltetro.utils;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 简单的HTTP下载工具：取字节、存文件、异步取文本
 */
public class Downloader {
    private static final int TIMEOUT_MS = 15000;

    /**
     * Read position and total length of a ranged download; totalSize -1 while unknown.
     */
    public static class FileDataInfo {
        public int startPos = 0;
        public int totalSize = -1;
    }

    private static HttpURLConnection open(String url, boolean viaProxy) throws Exception {
        URL u = new URL(url);
        HttpURLConnection conn;
        // The proxy is used only when asked for and UnicomAccess allows it now; otherwise the
        // connection is direct.
        if (viaProxy && UnicomAccess.isAllowedNow()) {
            conn = (HttpURLConnection) u.openConnection(new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress(UnicomAccess.proxyHost, UnicomAccess.proxyPortHttp)));
            // Basic proxy authorization. NO_WRAP keeps the Base64 text on one line, as a header
            // value must be.
            conn.setRequestProperty("Proxy-Authorization", "Basic "
                    + android.util.Base64.encodeToString(UnicomAccess.credentials.getBytes(), android.util.Base64.NO_WRAP));
        } else {
            conn = (HttpURLConnection) u.openConnection();
        }
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setInstanceFollowRedirects(true);
        return conn;
    }

    /**
     * Downloads the whole body of url; null on any failure or a non-2xx reply.
     */
    public static byte[] download(String url, boolean viaProxy) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, viaProxy);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            AppLog.error(e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Saves url to path (through path.tmp, renamed when complete). Returns the number of bytes
     * written, 0 on failure. The handler, when given, gets what 0 with arg1 = percent done.
     */
    public static int download(String url, String path, Handler handler) {
        HttpURLConnection conn = null;
        File tmp = new File(path + ".tmp");
        try {
            File parent = new File(path).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            conn = open(url, true);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return 0;
            }
            // -1 when the server sends no length. Progress is then not reported, and the check
            // below only needs some bytes.
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            int n;
            int done = 0;
            int lastPercent = -1;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                if (handler != null && total > 0) {
                    // 100L keeps the product in long range; 100 × 30,000,000 bytes would overflow
                    // int. Example: 3,000,000 of 12,000,000 bytes gives 25.
                    int percent = (int) (100L * done / total);
                    // One message per change of whole percent, so at most about 101; arg2 carries
                    // the total.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        handler.sendMessage(handler.obtainMessage(0, percent, total));
                    }
                }
            }
            out.close();
            in.close();
            // An empty body, or one shorter than the announced length, is dropped, so path never
            // gets a partial file.
            if (done == 0 || (total > 0 && done < total)) {
                tmp.delete();
                return 0;
            }
            File dst = new File(path);
            // The old file is removed first. If the rename then fails, path holds neither copy and
            // 0 is returned.
            if (dst.exists()) {
                dst.delete();
            }
            return tmp.renameTo(dst) ? done : 0;
        } catch (Exception e) {
            AppLog.error(e);
            tmp.delete();
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Fetches url on a worker thread and posts the body text as msg.obj with the given what
     * (obj null on failure).
     */
    public static void request(final String url, final Handler handler, final int what) {
        new Thread() {
            @Override
            public void run() {
                byte[] body = download(url, false);
                // Decoded with the platform default charset.
                String text = body != null ? new String(body) : null;
                // With a null handler the fetch still runs and its result is dropped.
                if (handler != null) {
                    Message msg = handler.obtainMessage(what, text);
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }
}
