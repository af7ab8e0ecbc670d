package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CommUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of every request to the content server (/api/ServiceCenter.do?action=...). A page keeps
 * the parsed reply of its last successful request (setData) and tells its handler the outcome
 * with getMsgWhatOk / getMsgWhatError / getMsgWhatDataNotChange. Pages that support a cache file
 * load the stored reply synchronously when they are built.
 */
public abstract class BaseProtocolPage implements Serializable {

    private static final long serialVersionUID = 1L;

    /** arg1 of the error message when the server could not be reached. */
    public static final int ERROR_NO_NETWORK = -99999;
    /** arg1 of the error message when the reply could not be parsed. */
    public static final int ERROR_PARSE = -1;

    public static final String ERRCODE_OK = "100000";

    private static final String SERVICE_PATH = "/api/ServiceCenter.do";
    private static final int TIMEOUT = 15000;

    protected transient String mUrl;
    protected transient Object mParam;
    protected transient Handler mHandler;
    protected transient BaseFragmentActivity mActivity;

    private transient boolean mShowWaitDialog = true;
    private transient boolean mHighPriority = false;
    private transient ExtraInterface mExtra;
    /** Raised by cancel(); a request that finishes after it delivers nothing. */
    private transient volatile int mGeneration = 0;

    public BaseProtocolPage(String url, Object param, Handler msgHandler, BaseFragmentActivity act) {
        this(url, param, msgHandler, act, true);
    }

    /**
     * The cache load calls the subclass's parserJson and setData before the subclass's field
     * initializers and constructor body run. So subclass data fields must not have initializers.
     */
    public BaseProtocolPage(String url, Object param, Handler msgHandler, BaseFragmentActivity act, boolean loadCache) {
        mUrl = url;
        mParam = param;
        mHandler = msgHandler;
        mActivity = act;
        if (act != null) {
            act.addProtocolPage(this);
        }
        if (loadCache && supportCacheFile()) {
            try {
                byte[] cached = readCache(getCacheKey(url, param));
                if (cached != null) {
                    Object obj = parserJson(cached);
                    if (obj != null) {
                        setData(obj);
                    }
                }
            } catch (Exception e) {
                AppLog.error("BaseProtocolPage cache load " + getClass().getName() + " " + e);
            }
        }
    }

    /** 子类是否使用cache文件 */
    public abstract boolean supportCacheFile();

    public abstract int getMsgWhatOk();

    public abstract int getMsgWhatError();

    public abstract int getMsgWhatDataNotChange();

    /** 服务器请求的动作名称 */
    public abstract String getActionName();

    /** 请求参数 "k=v&k=v" */
    public abstract String getExtParam(Object param);

    /** 解析服务器返回的数据，null表示失败 */
    public abstract Object parserJson(byte[] reply);

    /** 保存解析后的数据，在发送消息前调用 */
    abstract void setData(Object parsed);

    /**
     * Returns the "result" array of the reply envelope {"errcode":"100000","result":[...]}; null
     * for bad JSON or another errcode. A bare top-level array is taken as the result itself.
     */
    protected JSONArray getJsonArray(byte[] reply) {
        if (reply == null) {
            return null;
        }
        try {
            String text = new String(reply, "UTF-8").trim();
            if (text.startsWith("[")) {
                return new JSONArray(text);
            }
            JSONObject root = new JSONObject(text);
            String errcode = root.optString("errcode", "");
            // A missing or empty errcode is accepted as success; only a different non-empty code
            // fails.
            if (!TextUtils.isEmpty(errcode) && !ERRCODE_OK.equals(errcode)) {
                AppLog.error(getClass().getName() + " errcode " + errcode);
                return null;
            }
            return root.optJSONArray("result");
        } catch (Exception e) {
            AppLog.error(getClass().getName() + " getJsonArray " + e);
            return null;
        }
    }

    public void setShowWaitDialogState(boolean show) {
        mShowWaitDialog = show;
    }

    public void setDownThreadPriority(boolean high) {
        mHighPriority = high;
    }

    public void setExtraInterface(ExtraInterface extra) {
        mExtra = extra;
    }

    /**
     * Null url, handler or activity keep the current ones. param is always replaced, even with
     * null.
     */
    public void refresh(String url, Object param, Handler msgHandler, BaseFragmentActivity act) {
        if (url != null) {
            mUrl = url;
        }
        if (msgHandler != null) {
            mHandler = msgHandler;
        }
        if (act != null) {
            mActivity = act;
            act.addProtocolPage(this);
        }
        refresh(param);
    }

    /** 发起请求：在工作线程中访问服务器，结果通过handler通知 */
    public void refresh(final Object param) {
        mParam = param;
        // Captured before the worker starts, so a cancel() from here on drops this request's
        // result.
        final int generation = mGeneration;
        final String url = mUrl;
        final String ext;
        try {
            // Runs on the calling thread. If it throws, the error goes out at once and no wait
            // dialog is shown.
            ext = getExtParam(param);
        } catch (Exception e) {
            AppLog.error(getClass().getName() + " getExtParam " + e);
            deliver(generation, getMsgWhatError(), ERROR_PARSE);
            return;
        }
        final BaseFragmentActivity act = mActivity;
        // Fixed here so the same activity that showed the dialog hides it, even if mActivity
        // changes meanwhile.
        final boolean show = mShowWaitDialog && act != null;
        if (show) {
            act.showWaitDialog();
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mHighPriority) {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                } else {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                }
                try {
                    doRequest(generation, url, param, ext);
                } finally {
                    if (show) {
                        act.hideWaitDialog();
                    }
                }
            }
        }, "protocol-" + getActionName());
        worker.start();
    }

    private void doRequest(int generation, String url, Object param, String ext) {
        String requestUrl = buildRequestUrl(url, ext);
        AppLog.debug(getClass().getName() + " request " + requestUrl);
        byte[] reply;
        try {
            reply = httpGet(requestUrl);
        } catch (HttpStatusException e) {
            AppLog.error(getClass().getName() + " " + e.getMessage());
            deliver(generation, getMsgWhatError(), e.status);
            return;
        } catch (IOException e) {
            AppLog.error(getClass().getName() + " request failed " + e);
            deliver(generation, getMsgWhatError(), ERROR_NO_NETWORK);
            return;
        }
        Object obj = null;
        try {
            obj = parserJson(reply);
        } catch (Exception e) {
            AppLog.error(getClass().getName() + " parserJson " + e);
        }
        if (obj == null) {
            deliver(generation, getMsgWhatError(), ERROR_PARSE);
            return;
        }
        // Checked before the cache and mData are touched, so a cancelled request neither rewrites
        // the cache file nor replaces the data.
        if (generation != mGeneration) {
            return;
        }
        int what = getMsgWhatOk();
        if (supportCacheFile()) {
            String key = getCacheKey(url, param);
            byte[] cached = readCache(key);
            // A reply byte-for-byte equal to the stored one gives the data-not-changed message.
            // The file is rewritten only when the reply differs.
            if (cached != null && Arrays.equals(cached, reply)) {
                what = getMsgWhatDataNotChange();
            } else {
                writeCache(key, reply);
            }
        }
        // setData runs even for an unchanged reply, with the newly parsed objects.
        synchronized (this) {
            setData(obj);
        }
        deliver(generation, what, 0);
    }

    /**
     * Drops the message when the handler is gone or the page was cancelled after this request
     * started. arg1 holds an HTTP status, an ERROR_ code or 0, and obj is the page itself.
     */
    private void deliver(int generation, int what, int arg1) {
        Handler h = mHandler;
        if (h == null || generation != mGeneration) {
            return;
        }
        Message msg = h.obtainMessage(what);
        msg.arg1 = arg1;
        if (mExtra != null) {
            msg.arg2 = mExtra.getExtra();
        }
        msg.obj = this;
        h.sendMessage(msg);
    }

    /**
     * base?action=<action>&format=json&<ext>&<common params>. A url that starts with http is the
     * base (and may already carry action=); any other url is ignored.
     */
    String buildRequestUrl(String url, String ext) {
        StringBuffer sb = new StringBuffer();
        boolean hasQuery;
        if (url != null && url.startsWith("http")) {
            sb.append(url);
            hasQuery = url.indexOf('?') >= 0;
        } else {
            sb.append("http://").append(AppServerUtils.getInstance().getServerHost(false)).append(SERVICE_PATH);
            hasQuery = false;
        }
        String base = sb.toString();
        if (base.indexOf("action=") < 0) {
            // No separator is added when the base already ends in "?" or "&".
            sb.append(hasQuery ? (base.endsWith("?") || base.endsWith("&") ? "" : "&") : "?");
            sb.append("action=").append(getActionName());
            hasQuery = true;
        }
        // Searches the whole url so far, so a format= already in the base url is kept.
        if (sb.indexOf("format=") < 0) {
            sb.append(hasQuery ? "&" : "?").append("format=json");
            hasQuery = true;
        }
        StringBuilder params = new StringBuilder();
        if (!TextUtils.isEmpty(ext)) {
            params.append(ext);
        }
        String common = CommUtils.getCommonParams();
        if (!TextUtils.isEmpty(common)) {
            if (params.length() > 0 && !common.startsWith("&")) {
                params.append('&');
            }
            params.append(common);
        }
        if (params.length() > 0) {
            // ext and the common parameters are encrypted together, never added in plain text.
            String p = CommUtils.encryptParams(params.toString());
            sb.append(hasQuery ? (p.startsWith("&") ? "" : "&") : "?").append(p);
        }
        return sb.toString();
    }

    private static class HttpStatusException extends IOException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpStatusException(int status) {
            super("http status " + status);
            this.status = status;
        }
    }

    /**
     * Both timeouts are 15 s. A timeout is an IOException and is reported as ERROR_NO_NETWORK.
     */
    private static byte[] httpGet(String requestUrl) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("GET");
            int status = conn.getResponseCode();
            // Any status other than 200 becomes HttpStatusException, and its status is delivered
            // as arg1.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(status);
            }
            return readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed here on every path, so callers must not close it again.
            in.close();
        }
    }

    // ---- cache: the raw reply bytes under cacheDir/protocol/md5(class + url + ext) ----

    private String getCacheKey(String url, Object param) {
        // Uses the same extra parameters as the request, so each query has its own file. If
        // getExtParam throws, only class and url form the key.
        String ext = "";
        try {
            ext = getExtParam(param);
        } catch (Exception e) {
            AppLog.error(getClass().getName() + " getExtParam " + e);
        }
        return getClass().getName() + (url == null ? "" : url) + (ext == null ? "" : ext);
    }

    private static File getCacheFile(String key) {
        // With no application context, or if the directory cannot be made, reads return null and
        // writes are skipped.
        Context ctx = SolteTroApplication.mContext;
        if (ctx == null) {
            return null;
        }
        File dir = new File(ctx.getCacheDir(), "protocol");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The key is hashed to give a fixed-length file name without url characters.
        return new File(dir, md5(key));
    }

    private static byte[] readCache(String key) {
        File f = getCacheFile(key);
        if (f == null || !f.isFile()) {
            return null;
        }
        try {
            return readAll(new FileInputStream(f));
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeCache(String key, byte[] data) {
        File f = getCacheFile(key);
        if (f == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            out.write(data);
        } catch (IOException e) {
            AppLog.error("BaseProtocolPage writeCache " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    private static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the name falls back to the string's hashCode in hex.
            return Integer.toHexString(s.hashCode());
        }
    }

    /** 取消正在进行的请求：之后返回的结果不再通知 */
    public void cancel() {
        // Only invalidates. The worker still runs to the end and still hides its wait dialog.
        mGeneration++;
    }

    public void delAllHandler() {
        // Only messages stop; a running request still updates the cache and mData.
        mHandler = null;
    }

    public void delAllActivity() {
        mActivity = null;
    }
}
