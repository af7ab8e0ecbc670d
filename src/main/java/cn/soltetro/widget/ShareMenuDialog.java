package cn.soltetro.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import InternetRadio.all.R;

/**
 * 分享菜单对话框 (layout share_menu_dialog): the share targets livelayout1/2/3/4/7/10 and the
 * cancel row menu_item_txt_cancel go to the caller's click listener, which shares and dismisses.
 */
public class ShareMenuDialog extends Dialog {

	public ShareMenuDialog(Activity activity, View.OnClickListener listener) {
		super(activity);
		// This must come before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_menu_dialog);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		if (window != null) {
			// The dialog sits at the bottom, spans the full width and is only as tall as its
			// content.
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		// Lookups start from the decor view, which holds the inflated layout. A target missing
		// from it is skipped.
		SharePopupBuilder.bindTargets(getWindow().getDecorView(), listener);
	}
}
