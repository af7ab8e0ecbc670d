/*
 * Lets children receive taps but takes a gesture away from them once the finger moves more than 20
 * pixels horizontally or vertically from where it went down. From then on the touch goes to this
 * layout's own onTouchEvent.
 */
package cn.soltetro.stereo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CustomDragView extends FrameLayout {

    private float lastX = 0, lastY = 0;

    public CustomDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent me) {
        switch (me.getAction()){
            case MotionEvent.ACTION_DOWN:
                lastX = me.getX();
                lastY = me.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 判断拖动距离
                if (Math.abs(me.getX() - lastX) > 20 || Math.abs(me.getY() - lastY) > 20) {
                    // 不允许子视图处理atcion事件
                    return true;
                }
                break;
        }

        return super.onInterceptTouchEvent(me);
    }
}
