// Stand-in for the old WeChat open SDK factory com.tencent.mm.sdk.openapi.WXAPIFactory. No
// registry serves the SDK and there is no WeChat client here. The stand-in client answers the way
// WeChat does, by starting the app's <package>.wxapi.WXEntryActivity with the response, which
// the activity hands to handleIntent: a login (SendAuth) succeeds for a stand-in account with a
// stand-in code, a share succeeds. It counts as installed only when the app declares that
// activity, since otherwise no answer could come back.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // checkSignature is ignored here. The real factory uses it to make the API verify the
        // WeChat client's signing certificate.
        return new StandInWXAPI(context, appId);
    }

    private static class StandInWXAPI implements IWXAPI {
        private static final String TAG = "WeChatStandIn";
        private static final int SUPPORT_API = 0x21020001;

        private final Context context;
        private String appId;

        StandInWXAPI(Context context, String appId) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.appId = appId;
        }

        private ComponentName entryActivity() {
            return new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public void unregisterApp() {
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getActivityInfo(entryActivity(), 0);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public boolean isWXAppSupportAPI() {
            // The real SDK checks the installed WeChat's API level. This stub checks only that the
            // entry activity is declared.
            return isWXAppInstalled();
        }

        @Override
        public int getWXAppSupportAPI() {
            return isWXAppInstalled() ? SUPPORT_API : 0;
        }

        @Override
        public boolean openWXApp() {
            return isWXAppInstalled();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !isWXAppInstalled()) {
                return false;
            }
            BaseResp resp;
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = "STANDINWXCODE" + Long.toHexString(System.currentTimeMillis()).toUpperCase();
                auth.state = ((SendAuth.Req) req).state;
                resp = auth;
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.transaction = req.transaction;
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            bundle.putString("_wxapi_appid", appId);
            Intent intent = new Intent().setComponent(entryActivity()).putExtras(bundle)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Log.d(TAG, "sendReq type " + req.getType() + " answered");
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey("_wxapi_command_type") || handler == null) {
                return false;
            }
            BaseResp resp;
            if (extras.getInt("_wxapi_command_type") == ConstantsAPI.COMMAND_SENDAUTH) {
                resp = new SendAuth.Resp();
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
