// Stand-in for the China Unicom (联通) operator client com.liantong.LiantongApi. No registry serves
// it and the operator can't be reached here, so this is a small working replacement: each call is
// answered from the stand-in operator's own state (UnicomOperator: numbers, SMS codes, unikeys,
// tokens, subscriptions) by posting msg.what (LiantongConstants.MSG_WHAT_*) with the reply JSON
// text in msg.obj to the Handler given to the constructor. "returnCode" "000000" means OK.
package com.liantong;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiantongApi {
    private static final String TAG = "LiantongApiStandIn";

    private final Handler handler;

    public LiantongApi(Context context, Handler handler) {
        UnicomOperator.setContext(context);
        this.handler = handler;
    }

    /** Starts the network number recognition: same as getUnikey. */
    public void start() {
        getUnikey();
    }

    /** Network number recognition, step 1 (mobile data only): 992 network info, then 991 unikey. */
    public void getUnikey() {
        if (!UnicomOperator.onMobileData()) {
            post(LiantongConstants.MSG_WHAT_UNIKEY, fail("700001", "非联通移动网络，无法取号"));
            return;
        }
        post(LiantongConstants.MSG_WHAT_GETNET, ok().put2("apn", "3gnet"));
        post(LiantongConstants.MSG_WHAT_UNIKEY, ok().put2("unikey", UnicomOperator.newUnikey()));
    }

    /** Step 2: unikey -> 993 token with the recognized callNumber. */
    public void getToken(String unikey) {
        String token = UnicomOperator.tokenForUnikey(unikey);
        if (token == null) {
            post(LiantongConstants.MSG_WHAT_GETTOKEN, fail("100002", "unikey无效"));
        } else {
            post(LiantongConstants.MSG_WHAT_GETTOKEN, tokenReply(token));
        }
    }

    public void fetchToken(String unikey) {
        getToken(unikey);
    }

    /** Sends a login code by SMS: 9992. */
    public void sendLoginCode(String phone) {
        if (UnicomOperator.subscriber(phone) == null) {
            post(LiantongConstants.MSG_WHAT_SENDLOGINCODE, fail("100104", "非联通号码或号码不存在"));
            return;
        }
        UnicomOperator.sendCode(phone.trim());
        post(LiantongConstants.MSG_WHAT_SENDLOGINCODE, ok().put2("description", "验证码已发送"));
    }

    /** Number + SMS code -> 9991 token. */
    public void getTokenByCode(String phone, String code) {
        if (UnicomOperator.subscriber(phone) == null || !UnicomOperator.checkCode(phone.trim(), code)) {
            post(LiantongConstants.MSG_WHAT_GETTOKEN_CODE, fail("770002", "验证码错误或已过期"));
            return;
        }
        post(LiantongConstants.MSG_WHAT_GETTOKEN_CODE, tokenReply(UnicomOperator.newToken(phone.trim())));
    }

    public void getToken(String phone, String code) {
        getTokenByCode(phone, code);
    }

    public void loginByCode(String phone, String code) {
        getTokenByCode(phone, code);
    }

    /** Number -> 1999 home province. */
    public void queryPhoneInfo(String phone) {
        String[] s = UnicomOperator.subscriber(phone);
        if (s == null) {
            post(LiantongConstants.MSG_WHAT_QUERY_PHONEINFO, fail("100104", "非联通号码或号码不存在"));
            return;
        }
        post(LiantongConstants.MSG_WHAT_QUERY_PHONEINFO,
                ok().put2("provinceName", s[1]).put2("provinceId", s[2]).put2("description", "成功"));
    }

    /** Token -> 999 the number's ordered products. */
    public void querySubscription(String token) {
        String number = UnicomOperator.numberOfToken(token);
        if (number == null) {
            post(LiantongConstants.MSG_WHAT_QUERY, fail("100003", "token无效"));
            return;
        }
        JSONArray products = new JSONArray();
        String status = UnicomOperator.status(number);
        if (status.length() > 0) {
            products.put(new Reply().put2("productId", LiantongConstants.PRODUCT_ID)
                    .put2("productName", LiantongConstants.PRODUCT_NAME).put2("status", status));
        }
        post(LiantongConstants.MSG_WHAT_QUERY, ok().put2("subedProducts", products));
    }

    public void queryProducts(String token) {
        querySubscription(token);
    }

    /** Orders the package: 994. */
    public void requestOrder(String token) {
        order(token, LiantongConstants.MSG_WHAT_ORDER);
    }

    /** Orders the package after the user confirmed (code path): 997. */
    public void confirmOrder(String token) {
        order(token, LiantongConstants.MSG_WHAT_OREDERWITHCODE);
    }

    /** Cancels the package: 995; it stays free until the month ends (status "4"). */
    public void unsubscribe(String token) {
        String number = UnicomOperator.numberOfToken(token);
        if (number == null) {
            post(LiantongConstants.MSG_WHAT_UNSUBSCRIBE, fail("100003", "token无效"));
        } else if (!"1".equals(UnicomOperator.status(number))) {
            post(LiantongConstants.MSG_WHAT_UNSUBSCRIBE, fail("803022", "用户未订购该产品或已退订"));
        } else {
            UnicomOperator.setStatus(number, "4");
            post(LiantongConstants.MSG_WHAT_UNSUBSCRIBE, ok().put2("description", "退订成功"));
        }
    }

    /** Stand-in only: the unused SMS code last sent to a number (what the user would read in the SMS). */
    public static String getSentCode(String phone) {
        return UnicomOperator.sentCode(phone);
    }

    private void order(String token, int what) {
        String number = UnicomOperator.numberOfToken(token);
        if (number == null) {
            post(what, fail("100003", "token无效"));
        } else if ("1".equals(UnicomOperator.status(number))) {
            post(what, fail("803009", "用户已订购该产品"));
        } else {
            UnicomOperator.setStatus(number, "1");
            post(what, ok().put2("description", "订购成功").put2("productId", LiantongConstants.PRODUCT_ID));
        }
    }

    private static Reply tokenReply(String token) {
        Reply tokenJson = new Reply().put2("access_token", token)
                .put2("callNumber", UnicomOperator.numberOfToken(token)).put2("expires_in", 7200);
        return ok().put2("description", "成功").put2("token", tokenJson);
    }

    private static Reply ok() {
        return new Reply().put2("returnCode", LiantongConstants.RETURN_OK);
    }

    private static Reply fail(String code, String description) {
        return new Reply().put2("returnCode", code).put2("description", description);
    }

    private void post(int what, JSONObject reply) {
        String text = reply.toString();
        Log.d(TAG, what + " " + text);
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, text));
        }
    }

    /** JSONObject with a chaining put that needs no try/catch. */
    private static class Reply extends JSONObject {
        Reply put2(String key, Object value) {
            try {
                put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }
    }
}
