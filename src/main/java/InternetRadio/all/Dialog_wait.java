/*
 * Wraps a spinner-style ProgressDialog with a 60-second timeout. show arms a delayed WHAT_TIMEOUT
 * message on the caller's handler, or on an internal one when given null. dismiss cancels that
 * message and hides the dialog. Only the internal handler answers the timeout by calling dismiss,
 * so a caller-supplied handler must handle WHAT_TIMEOUT itself.
 */
package InternetRadio.all;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class Dialog_wait {
	public final static int WHAT_TIMEOUT = 123;
	
	private ProgressDialog progressDialog = null;
	private Context context = null;
	private Handler targetHandler = null;
	private Handler defaultHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			
			switch(msg.what) {
			case WHAT_TIMEOUT:
				dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	public Dialog_wait(Context context) {
		this.context = context;
		initDialog();
	}
	
	private void initDialog() {
		progressDialog = new ProgressDialog(context);
		setMessage("正在加载");
		setProgressStyle(ProgressDialog.STYLE_SPINNER);	
	}
	
	public void setCanceledOnTouchOutside(boolean cancel) {
		progressDialog.setCanceledOnTouchOutside(cancel);
	}
	
	public void setCancelable(boolean flag) {
		progressDialog.setCancelable(flag);
	}
	
	public void setMessage(String msg) {
		progressDialog.setMessage(msg);
	}
	
	public void setProgressStyle(int style) {
		progressDialog.setProgressStyle(style);
	}
	
	public void show(Handler h) {
		if(h == null) {
			targetHandler = defaultHandler;
		} else {
			targetHandler = h;
		}
		// The delay is 60000 ms, which is 60 s.
		targetHandler.sendEmptyMessageDelayed(WHAT_TIMEOUT, 60000);
		progressDialog.show();
	}
	
	public void dismiss() {
		// targetHandler stays null until the first show, so calling dismiss earlier only checks
		// and hides the dialog.
		if(targetHandler != null) {
			targetHandler.removeMessages(WHAT_TIMEOUT);
		}
		if(progressDialog.isShowing()) {
			progressDialog.hide();
		}
	}
	
}
