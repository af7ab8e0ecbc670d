package InternetRadio.all.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.soltetro.share.ShareResultTracker;
import cn.soltetro.thirdparty.WechatUtils;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.ConstantsAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weibo.android.ui.AppIds;

/**
 * The screen WeChat answers to (<package>.wxapi.WXEntryActivity): a sign-in answer goes to
 * WechatUtils, a share answer to the share task; then it closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handle(intent);
	}

	/**
	 * The screen has no view of its own. It hands the intent over and closes at once, also for a
	 * new intent to a reused instance.
	 */
	private void handle(Intent intent) {
		WXAPIFactory.createWXAPI(this, AppIds.WX_APP_ID, true).handleIntent(intent, this);
		finish();
	}

	/**
	 * Requests coming from WeChat are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Sign-in answers are passed on whatever their error code. The cast holds only for this
		// type.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			WechatUtils.onAuthResult(resp.errCode, ((SendAuth.Resp) resp).code);
		} else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
			ShareResultTracker.onShareSuccess(this);
		}
	}
}
