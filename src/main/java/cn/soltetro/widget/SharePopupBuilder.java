package cn.soltetro.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import InternetRadio.all.R;

/**
 * Builds the full-window share popup (layout share_menu_dialog): the share targets go to the
 * click listener, touches on the popup and keys pressed while it is focused go to the caller's
 * touch/key listeners (which slide the panel contentLayout out and dismiss).
 */
public class SharePopupBuilder {

	/**
	 * The cancel row shares the listener with the share targets, so the listener must tell them
	 * apart by view id.
	 */
	private static final int[] TARGET_IDS = { R.id.livelayout1, R.id.livelayout2, R.id.livelayout3,
			R.id.livelayout4, R.id.livelayout7, R.id.livelayout10, R.id.menu_item_txt_cancel };

	public static PopupWindow createPopup(Activity activity, View.OnClickListener click,
			View.OnTouchListener touch, View.OnKeyListener key) {
		View contentView = LayoutInflater.from(activity).inflate(R.layout.share_menu_dialog, null);
		// The last argument makes the popup focusable, so keys reach the content view's key
		// listener.
		PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// Colour 0 is fully transparent, so only the layout's own panel shows over the full
		// window.
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setTouchInterceptor(touch);
		// Without this the content view cannot take focus, and the key listener would get no keys.
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(key);
		bindTargets(contentView, click);
		return popup;
	}

	/**
	 * This is package-private so ShareMenuDialog can reuse it. Ids absent from root are skipped,
	 * so both layouts may leave targets out.
	 */
	static void bindTargets(View root, View.OnClickListener click) {
		for (int id : TARGET_IDS) {
			View v = root.findViewById(id);
			if (v != null) {
				v.setOnClickListener(click);
			}
		}
	}
}
