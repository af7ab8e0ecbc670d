package InternetRadio.all;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.thirdparty.ShareMode;
import cn.soltetro.thirdparty.SharedData;
import cn.soltetro.thirdparty.ThirdPartyCommon;

/**
 * Bottom share sheet: WeChat chat, WeChat moments, QQ, QQ zone, Sina Weibo and Tencent Weibo
 * (layout dialog_share). A tap sends the data set by setShareData/setData to that target through
 * ThirdPartyCommon, with the caller's handler getting the replies (608009: WeChat missing), and
 * closes the sheet.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
	private final Activity activity;
	private SharedData shareData;
	private Handler handler;

	public ShareDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		// Must come before setContentView, because Android refuses window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_share);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		// Makes a full-width sheet at the bottom of the screen. It is skipped when the dialog has
		// no window.
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		int[] ids = { R.id.btn_share_weChat, R.id.btn_share_weChat_moments, R.id.btn_share_qq,
				R.id.btn_share_qzone, R.id.btn_share_sinaweibo, R.id.btn_share_tencentweibo, R.id.cancel };
		for (int id : ids) {
			View v = findViewById(id);
			// A button missing from the layout is skipped rather than crashing.
			if (v != null) {
				v.setOnClickListener(this);
			}
		}
	}

	public void setShareData(SharedData data, Handler handler) {
		this.shareData = data;
		this.handler = handler;
	}

	/** Shares one item (a chapter, program...). */
	public void setData(GeneralBaseData data, Handler handler) {
		// Wraps a single item so it goes through the same path as setShareData.
		setShareData(new SharedData().init(data), handler);
	}

	@Override
	public void onClick(View v) {
		ShareMode mode = null;
		switch (v.getId()) {
		case R.id.btn_share_weChat:
			mode = ShareMode.WECHAT;
			break;
		case R.id.btn_share_weChat_moments:
			mode = ShareMode.WECHATRINF;
			break;
		case R.id.btn_share_qq:
			mode = ShareMode.QQ;
			break;
		case R.id.btn_share_qzone:
			mode = ShareMode.QQZONE;
			break;
		case R.id.btn_share_sinaweibo:
			mode = ShareMode.SINA;
			break;
		case R.id.btn_share_tencentweibo:
			mode = ShareMode.QQ_WB;
			break;
		default:
			break;
		}
		// Every button, including cancel (the default branch), closes the sheet first. cancel()
		// rather than dismiss() also fires any OnCancelListener.
		cancel();
		// Nothing is sent until setShareData or setData has been called.
		if (mode != null && shareData != null) {
			ThirdPartyCommon.getInstance().share(mode, handler, activity, shareData);
		}
	}
}
