/*
 * Two-button dialog whose click listeners the caller supplies. The layout is set in the
 * constructor, so setButtonListeners can find btn0 and btn1 right after construction.
 */
package cn.soltetro.stereo;

import InternetRadio.all.R;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import cn.soltetro.utils.CommUtils;

public class Dialog_BindOk extends Dialog {

    public Dialog_BindOk(Context context) {
        super(context, R.style._dialog_bg);
        initContent();
    }

    private void initContent() {
        setContentView(R.layout.dialog_box_bindok);
    }

    public void setButtonListeners(View.OnClickListener listener0, View.OnClickListener listener1) {
        findViewById(R.id.btn0).setOnClickListener(listener0);
        findViewById(R.id.btn1).setOnClickListener(listener1);
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams wmParams = getWindow().getAttributes();
        // Multiplying first rounds slightly differently from ConnectDialog: 1001 px gives 2002 / 3
        // = 667.
        wmParams.width = CommUtils.getScreenWidth() * 2 / 3;
        getWindow().setAttributes(wmParams);
    }
}
