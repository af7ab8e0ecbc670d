/*
 * Wraps two View APIs that were renamed at API level 16. At run time it calls the old or the new
 * method to remove a global layout listener or set a background drawable. A null argument makes
 * either call do nothing.
 */
package cn.soltetro.utils;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * View operation compat
 */
public class ViewCompatUtils {


    /**
     * 用于移除全局布局监听
     */
    public static void removeLayoutListener(ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if(viewTreeObserver != null && listener != null) {
            // Below 16 only the older removeGlobalOnLayoutListener exists. Keeping the newer call
            // in its own @TargetApi method limits the lint suppression to that one call.
            if(Build.VERSION.SDK_INT < 16) {
                removeLayoutListenerLegacy(viewTreeObserver, listener);
            } else {
                removeLayoutListenerApi16(viewTreeObserver, listener);
            }
        }
    }


    @TargetApi(16)
    private static void removeLayoutListenerApi16(ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener listener) {
        viewTreeObserver.removeOnGlobalLayoutListener(listener);
    }


    private static void removeLayoutListenerLegacy(ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener listener) {
        viewTreeObserver.removeGlobalOnLayoutListener(listener);
    }




    //设置视图的背景
    public static void setBackgroundCompat(View view, Drawable drawable) {

        // A null drawable is ignored here rather than clearing the background.
        if(view != null && drawable != null) {
            if(Build.VERSION.SDK_INT < 16) {
                setBackgroundLegacy(view, drawable);
            } else {
                setBackgroundApi16(view, drawable);
            }
        }
    }


    @TargetApi(16)
    private static void setBackgroundApi16(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    private static void setBackgroundLegacy(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }
}
