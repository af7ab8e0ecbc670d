package InternetRadio.all;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.soltetro.utils.ActivityNavigator;

/**
 * Tip dialog of the Unicom data-package pages: a title, a message and an OK button. Tips about a
 * failed operator call also offer "feedback", which opens the feedback page with the error detail
 * filled in. Each show resets OK to just closing the dialog; callers set their own action after.
 */
public class Dialog_Liantong extends Dialog {
	private final Context context;
	private TextView titleView;
	private TextView messageView;
	private TextView okView;
	private TextView feedbackView;
	private String feedbackContent = "";

	private final View.OnClickListener dismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public Dialog_Liantong(Context context) {
		super(context, R.style._dialog_bg);
		this.context = context;
		setContentView(R.layout.dialog_liantong);
		titleView = (TextView) findViewById(R.id.dialog_liantong_title);
		messageView = (TextView) findViewById(R.id.dialog_liantong_msg);
		okView = (TextView) findViewById(R.id.dialog_liantong_ok);
		feedbackView = (TextView) findViewById(R.id.dialog_liantong_feedback);
		feedbackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the feedback page opens.
				dismiss();
				ActivityNavigator.openFeedback(Dialog_Liantong.this.context, feedbackContent);
			}
		});
	}

	public void setOnConfirmListener(View.OnClickListener listener) {
		// A null listener falls back to plain dismiss, so OK always closes the dialog at least.
		okView.setOnClickListener(listener != null ? listener : dismissListener);
	}

	private void showDialog(String message, boolean feedback) {
		titleView.setText("提示");
		messageView.setText(message);
		feedbackView.setVisibility(feedback ? View.VISIBLE : View.GONE);
		// This replaces any confirm listener set before the call, so setOnConfirmListener has to
		// come after a show.
		okView.setOnClickListener(dismissListener);
		// When the dialog is already up, only its texts and buttons change. It is not shown a
		// second time.
		if (!isShowing()) {
			show();
		}
	}

	/** A plain message. */
	public void showMessage(String message) {
		// The detail of an earlier tip is cleared here, so it cannot ride along on a later
		// feedback.
		feedbackContent = "";
		showDialog(message, false);
	}

	/** The tip text of resId; detail (the operator's reply) goes with a feedback. */
	public void showTip(int resId, String detail) {
		showTipText(context.getString(resId), detail);
	}

	public void showTipText(String text, String detail) {
		// For example, text "Order failed" with detail "E01" gives "Order failed E01". A null or
		// empty detail gives the text alone.
		feedbackContent = text + (detail == null || detail.length() == 0 ? "" : " " + detail);
		showDialog(text, true);
	}
}
