package cn.soltetro.protocol;

import InternetRadio.all.ShareDialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * 描述：分享动作（do=share/shareconf，type 40）的数据：标题、简介、链接与图片。
 * 点击时打开分享对话框，分享内容由 cn.soltetro.thirdparty.SharedData 从本数据生成。
 */
public class SharedData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;

    public SharedData() {
        type = 40;
    }

    @Override
    public void onClick(View view) {
        Context ctx = view != null ? view.getContext() : null;
        // Nothing happens when the view is null or its context is not an Activity.
        if (ctx instanceof Activity) {
            ShareDialog dialog = new ShareDialog((Activity) ctx);
            // Fully qualified because this class has the same simple name.
            dialog.setShareData(new cn.soltetro.thirdparty.SharedData().init(this), null);
            dialog.show();
        }
    }

    @Override
    public String getKey() {
        return "share_" + id + "_" + url;
    }
}
