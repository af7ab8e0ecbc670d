/*
 * Shows a progress bar that advances on a timer while pairing runs, driven only by elapsed time.
 * show() schedules the first tick; each tick adds 3, reschedules itself with a longer gap as the
 * bar fills, and stops once the value passes 100. setConnected(true) jumps to 100 and closes 100
 * ms later, setConnected(false) closes at once, and dismiss() always removes pending ticks. The
 * cancel listener is read in onCreate, so it must be set before the first show.
 */
package cn.soltetro.stereo;

import InternetRadio.all.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;

public class ConnectDialog extends Dialog {

    private static final int MSG_PROGRESS = 1001;
    private Context context;
    private TextView cancelButton;
    private ProgressBar progressBar;
    private View.OnClickListener cancelListener;
    private int progress = 0;
    /**
     * Base tick gap in ms; the tick handler multiplies it by 1, 2, 5 or 7.
     */
    private long intervalMs = 300;
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_PROGRESS:
                    // Removing first keeps at most one tick queued even if show() runs twice.
                    removeMessages(MSG_PROGRESS);
                    progress += 3;
                    if (updateProgress()) {
                        // progress slows down as it grows
                        if (progress < 36) {
                            sendEmptyMessageDelayed(MSG_PROGRESS, intervalMs);
                        } else if (progress < 60) {
                            sendEmptyMessageDelayed(MSG_PROGRESS, intervalMs * 2);
                        } else if (progress < 81) {
                            sendEmptyMessageDelayed(MSG_PROGRESS, intervalMs * 5);
                        } else {
                            sendEmptyMessageDelayed(MSG_PROGRESS, intervalMs * 7);
                        }
                    }
                    break;
                case 10002:
                    dismiss();
                    break;
            }
        }
    };

    public ConnectDialog(Context context) {
        super(context, R.style._dialog_bg);
        this.context = context;
    }

    public ConnectDialog(Context context, int themeResId) {
        super(context, R.style._dialog_bg);
        this.context = context;
    }

    protected boolean updateProgress() {
        boolean ret;
        if (progress > 100) {
            ret = false;
        } else {
            progressBar.setProgress(progress);
            ret = true;
        }
        return ret;
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelListener == null ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        } : cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_connect);
        initViews();
    }

    @Override
    public void show() {
        scheduleProgress();
        super.show();
        // set width
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is two thirds of the screen, dividing first: 1001 px gives 333 * 2 = 666.
        lp.width = CommUtils.getScreenWidth() / 3 * 2;
        getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        handler.removeMessages(MSG_PROGRESS);
        super.dismiss();
    }

    private void scheduleProgress() {
        handler.sendEmptyMessageDelayed(MSG_PROGRESS, intervalMs);
    }

    public void setConnected(boolean connected) {
        if (isShowing()) {
            if (connected) {
                progressBar.setProgress(100);
                // Code 10002 closes the dialog after 100 ms so the full bar is visible briefly.
                handler.sendEmptyMessageDelayed(10002, 100);
            } else {
                dismiss();
            }
        }
    }
}
