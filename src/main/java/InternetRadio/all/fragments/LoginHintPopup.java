package InternetRadio.all.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Hint strip at the bottom of the login screen telling what signing in gives. It closes on a
 * tap, on a touch outside, or by itself after a few seconds.
 */
public class LoginHintPopup extends PopupWindow {
	private static final long SHOW_TIME_MS = 4000;

	private final Activity activity;

	public LoginHintPopup(Activity activity) {
		super(activity);
		this.activity = activity;
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xCC000000);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				activity.getResources().getDisplayMetrics());
		root.setPadding(pad, pad, pad, pad);
		TextView text = new TextView(activity);
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setGravity(Gravity.CENTER);
		text.setText("登录后可以同步收藏、在聊天室聊天、发表评论和赚取积分");
		root.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable lets an outside touch close the popup; it is transparent so only
		// the strip's own colour shows.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		// Not focusable, so the login screen keeps focus and the keyboard while the hint shows.
		setFocusable(false);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Showing needs the parent's window token, so an unattached parent, a null parent or a
		// finishing activity skips the popup instead of showing it.
		if (activity.isFinishing() || parent == null || parent.getWindowToken() == null) {
			return;
		}
		super.showAtLocation(parent, gravity, x, y);
		// The timer runs on the parent's queue; the check covers a popup already closed by a tap
		// or an outside touch, and an activity that finished meanwhile.
		parent.postDelayed(new Runnable() {
			public void run() {
				if (isShowing() && !activity.isFinishing()) {
					dismiss();
				}
			}
		}, SHOW_TIME_MS);
	}
}
