/*
 * Base activity for second-level screens. It feeds touches on the window's decor view into a
 * GestureDetector, and a mostly horizontal swipe to the right longer than a quarter of the screen
 * width navigates back. setRightFlingExit switches that off. It can also show an ad in an
 * AdFragment looked up by container id.
 */
package InternetRadio.all.lib;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.soltetro.protocol.AccessAdProtocol;
import cn.soltetro.protocol.AdData;
import cn.soltetro.protocol.RealAdProtocol;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.CommUtils;

/**
 * 二级页父Activity
 *
 */
public class BaseSecondFragmentActivity extends BaseFragmentActivity implements GestureDetector.OnGestureListener, View.OnTouchListener {
    public AdData adData = null;
    private AdFragment adFragment;

    public RealAdProtocol realAdProtocol = null;
    public AccessAdProtocol accessAdProtocol = null;

    private boolean rightFlingExit = true; // 右滑退出控制标记

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate because onTouch dereferences it, and the listener that calls onTouch
        // is only installed later, in onStart.
        detector = new GestureDetector(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 拦截窗口的touch事件
        getWindow().getDecorView().setClickable(true);
        // The decor view is made clickable just above. That lets it consume the down event even
        // though onDown returns false, so the later move and up events still reach this listener
        // and let the detector recognise a fling.
        getWindow().getDecorView().setOnTouchListener(this);
    }

    private GestureDetector detector;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        if (rightFlingExit && e1 != null && e2 != null) {
            // The halved horizontal distance must exceed the vertical one, so the swipe must be
            // more than twice as wide as it is tall. For example, dx 300 with dy 100 passes (150 >
            // 100), but dy 200 fails.
            if (Math.abs((e1.getX() - e2.getX()) / 2) > Math.abs(e1.getY() - e2.getY())) {
                // A negative start-minus-end x means the finger moved right. On a 1080-pixel-wide
                // screen it must move more than 270 pixels.
                if (e1.getX() - e2.getX() < -CommUtils.getScreenWidth() / 4) {
                    ActivityNavigator.goBack(this);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 显示广告
     *
     * @param adKey
     */
    public void showADFragment(String adKey, int rid) {
        // Precondition: rid must be the id of an AdFragment already attached to this activity,
        // since the result is cast and used directly.
        adFragment = (AdFragment) getSupportFragmentManager().findFragmentById(rid);
        adFragment.showAd(adKey);
    }

    /**
     * 设置右滑退出开关
     *
     * @param flag
     */
    public void setRightFlingExit(boolean flag) {
        rightFlingExit = flag;
    }
}
