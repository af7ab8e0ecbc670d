/*
 * A dialog showing a progress value as a percentage label and a horizontal bar.
 */
package InternetRadio.all.layout;

import InternetRadio.all.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MyProgressDialog extends Dialog {
    TextView progressText;
    ProgressBar progressBar;

    public MyProgressDialog(Context context) {
        super(context, R.style._dialog_bg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress_show);
        progressText = (TextView) findViewById(R.id.dialog_show_text);
        progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
    }

    /**
     * Works only after onCreate has looked up the views. For example, 42 shows "42%" and passes 42
     * to the bar.
     */
    public void updateProgress(int progress) {
        progressText.setText(progress + "%");
        progressBar.setProgress(progress);
    }
}
