// Stand-in for the Sina Weibo SDK factory com.sina.weibo.sdk.api.share.WeiboShareSDK. No registry
// serves the SDK and there is no Weibo client here: the stand-in share API accepts every post and
// answers errCode 0 (WBConstants.ErrorCode.ERR_OK) to the sending activity's
// IWeiboHandler.Response, on the main thread, as Weibo does when it returns to the app.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new StandInShareAPI(appKey);
    }

    private static class StandInShareAPI implements IWeiboShareAPI {
        private static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
        private static final String EXTRA_ERRMSG = "_weibo_resp_errstr";
        private static final String EXTRA_TRANSACTION = "_weibo_transaction";

        private final String appKey;
        private final Handler handler = new Handler(Looper.getMainLooper());

        StandInShareAPI(String appKey) {
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            // Always true in this stub. The real SDK returns true only when the Weibo client is
            // installed.
            return true;
        }

        @Override
        public boolean sendRequest(final Activity activity, final SendMultiMessageToWeiboRequest request) {
            Log.d("WeiboStandIn", "share (app key " + appKey + ")");
            if (!(activity instanceof IWeiboHandler.Response)) {
                return true;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BaseResponse response = new BaseResponse();
                    response.errCode = WBConstants.ErrorCode.ERR_OK;
                    response.transaction = request == null ? null : request.transaction;
                    ((IWeiboHandler.Response) activity).onResponse(response);
                }
            });
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
            if (intent == null || response == null || !intent.hasExtra(EXTRA_ERRCODE)) {
                return false;
            }
            BaseResponse r = new BaseResponse();
            r.errCode = intent.getIntExtra(EXTRA_ERRCODE, WBConstants.ErrorCode.ERR_FAIL);
            r.errMsg = intent.getStringExtra(EXTRA_ERRMSG);
            r.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            response.onResponse(r);
            return true;
        }
    }
}
