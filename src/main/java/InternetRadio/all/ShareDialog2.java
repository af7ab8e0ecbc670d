package InternetRadio.all;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;

/**
 * "Shared to the community" dialog (layout dialog_shared_success), shown when the community
 * share page returns the new post's id. "查看" opens that post in the community web page,
 * cancel just closes.
 */
public class ShareDialog2 extends Dialog implements View.OnClickListener {
	private final Activity activity;
	/**
	 * Never null, so the empty check in onClick covers both a missing id and an unset one.
	 */
	private String postId = "";

	public ShareDialog2(Activity activity) {
		super(activity);
		this.activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_shared_success);
		setCanceledOnTouchOutside(true);
		View go = findViewById(R.id.btn_go);
		if (go != null) {
			go.setOnClickListener(this);
		}
		View cancel = findViewById(R.id.cancel);
		if (cancel != null) {
			cancel.setOnClickListener(this);
		}
	}

	public void setPostId(String postId) {
		this.postId = postId == null ? "" : postId;
	}

	@Override
	public void onClick(View v) {
		// Both buttons close the dialog. Only "查看" with a non-empty post id also opens the page.
		dismiss();
		if (v.getId() == R.id.btn_go && !TextUtils.isEmpty(postId)) {
			StringBuffer sb = new StringBuffer();
			// The post id goes into the community page URL as the "pid" parameter.
			CommUtils.appendParam(sb, "pid", postId);
			ActivityNavigator.openWebPage(activity, GetConf.getInstance().getCommunityUrl(), "社区", sb.toString());
		}
	}
}
