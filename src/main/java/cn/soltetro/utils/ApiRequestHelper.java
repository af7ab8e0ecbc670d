/*
 * Builds signed GET URLs and runs a two-step phone-number lookup. requestUnikeyIfNeeded sends the
 * first request only when no valid number is stored, the network is up and Wi-Fi is not connected.
 * The reply reaches the shared handler, which parses the unikey and sends a second signed request.
 * That reply is saved under the same preference key the first check reads. Each URL from buildUrl
 * passes through signParams and appendCommonParams, so it carries appkey, a timestamp and an MD5
 * digest.
 */
package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ming.base.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过签名接口请求 unikey，再用 unikey 查询并保存手机号
 */
public class ApiRequestHelper {

    /** The setting that names the number-lookup gateway; without it the app server's host is used. */
    public static final String SETTING_KEY = "soltetro.unikey.host";

    /**
     * These are the message codes passed to Downloader.request and matched in the handler's
     * switch. They are final ints with constant initializers, which lets them serve as case
     * labels.
     */
    private final int msgGetUnikey = 10;
    private final int msgGetMobile = 11;


    public void requestUnikeyIfNeeded(Context mContext) {
        String phone = SharedPrefs.getString(mContext,
                "soltetro_phone", "");
        // A stored number that fails isValidPhone triggers the lookup again on the next call,
        // including a number the handler saved earlier.
        if (!isValidPhone(phone) && CommUtils.isNetworkAvailable(mContext) && !CommUtils.isWifiConnected(mContext)) {
            Downloader.request(buildUrl("/v1/uerNetInfo/genUnikey"), handler, msgGetUnikey);
        }

    }


    public String buildUrl(String url, String... otherParams) {
        String setting = System.getProperty(SETTING_KEY);
        String host = "http://" + (TextUtils.isEmpty(setting) ? AppServerUtils.getInstance().getServerHost(false) : setting);
        return host + url + "?" + signParams(otherParams);
    }


    private boolean isValidPhone(String phone) {
        if (StringUtils.isEmpty(phone)) {
            return false;
        }

        // The value must be eleven characters, all digits, before the prefix pattern is tried.
        if (!(phone.length() == 11 && isDigits(phone))) {
            return false;
        }

        // Accepts numbers starting 13, 17, 18, or 15 with a third digit other than 4, followed by
        // eight more digits.
        Pattern p = Pattern
                .compile("^((13[0-9])|(15[^4,\\D])|(18[0,0-9])|(17[0,0-9]))\\d{8}$");
        Matcher m = p.matcher(phone);
        boolean isMatch = m.matches();

        return isMatch;
    }


    private boolean isDigits(String string) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(string).matches();
    }


    /**
     * Each parameter must be "name=value". After appkey and timestamp are added, the entries are
     * sorted as whole strings and joined with no separator. Every '=' is stripped, including any
     * inside values, and the digest key is appended before hashing. For example, sorted
     * "a=1","b=2" hash "a1b2"+key and yield "a=1&b=2&digest=HEX".
     */
    public String signParams(String... otherParams) {
        for (int i = 0; i < otherParams.length; i++) {
            try {
                // Encodes with the platform charset and decodes as UTF-8, which leaves the text
                // unchanged when the default is UTF-8, as on Android. The result is written back
                // into the caller's array.
                otherParams[i] = new String(otherParams[i].getBytes(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String[] params = appendCommonParams(otherParams);
        // Sorting makes the digest independent of the order in which callers pass parameters.
        Arrays.sort(params);


        String paramsStr = "";
        for (int i = 0; i < params.length; i++) {
            paramsStr += params[i];
        }
        String digestKey = "YOUR_DIGEST_KEY";
        String digest = md5(paramsStr.replaceAll("=", "") + digestKey);


        String result = "";
        for (int i = 0; i < params.length; i++) {
            result += params[i] + "&";
        }
        result += "digest=" + digest;
        return result;
    }


    public String[] appendCommonParams(String... otherParams) {

        String appKey = "appkey=YOUR_APP_KEY";
        String timestamp = "timestamp=" + ApiRequestHelper.currentTimestamp();
        // Reserves two extra slots for appkey and timestamp at the end; the later sort moves them
        // into place.
        String[] newParams = new String[otherParams.length + 2];
        for (int i = 0; i < otherParams.length; i++) {
            newParams[i] = otherParams[i];
        }
        newParams[newParams.length - 2] = appKey;
        newParams[newParams.length - 1] = timestamp;
        return newParams;
    }


    public static String currentTimestamp() {
        long time = System.currentTimeMillis();
        // Produces fourteen digits, year down to second, in the device's default time zone.
        String ret = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time));
        return ret;
    }


    /**
     * Hashes the platform-charset bytes and returns 32 uppercase hex characters, or an empty
     * string if anything throws.
     */
    public static String md5(String str) {
        String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes());
            result = toHexString(md5.digest());
        } catch (Exception e) {

        }
        return result;
    }

    public static String toHexString(byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            // Masking turns the signed byte into 0..255, so -1 becomes 255, "ff". Single digits
            // are zero-padded, so 10 gives "0a", keeping two characters per byte.
            String temp = Integer.toHexString(b[i] & 0xFF);
            if (temp.length() == 1) {
                result += "0" + temp;
            } else {
                result += temp;
            }
        }
        return result.toUpperCase();
    }

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread constructing this
     * helper, and both replies are handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case msgGetUnikey:
                    if (msg.obj != null) {
                        String result = (String) msg.obj;

                        // A text check runs before parsing. getString still throws when the key is
                        // absent, and that JSONException is only printed.
                        if (result.contains("unikey")) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String unikey = jsonObject.getString("unikey");

                                // The unikey is the only extra parameter, so it is signed together
                                // with appkey and timestamp.
                                String phoneServiceUrl = buildUrl("/v1/uerNetInfo/qryUserMobile",
                                        "unikey=" + unikey);
                                Downloader.request(phoneServiceUrl, handler, msgGetMobile);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }


                    break;

                case msgGetMobile:
                    if (msg.obj != null) {
                        String result = (String) msg.obj;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String mobile = JsonUtils.getString(jsonObject, "mobile");
                            // Skips empty values and the literal text "null". Anything else is
                            // stored under the key requestUnikeyIfNeeded checks.
                            if (!TextUtils.isEmpty(mobile) && !mobile.equals("null")) {

                                SharedPrefs.putString(SolteTroApplication.mContext,
                                        "soltetro_phone", mobile);
                            }

                        } catch (Exception e) {

                        }
                    }

                    break;
            }

        }
    };

}
