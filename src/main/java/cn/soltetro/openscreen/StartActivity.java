/*
 * Shows the first screen on launch. onCreate loads connection settings, asks OpenScreenManager to
 * fetch welcome ad data, and refreshes the home-screen shortcut while the first-version flag is
 * set. It then shows a cached splash picture over a sized bottom bar. A message posted delayMillis
 * later opens SolteTroMainActivity with CLEAR_TOP and finishes this activity. Back and onDestroy
 * both withdraw that message, so leaving early does not open the main screen afterwards.
 */
package cn.soltetro.openscreen;

import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.R;
import InternetRadio.all.Welcome;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.soltetro.protocol.Action;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.SharedPrefs;
import cn.soltetro.utils.UnicomAccess;

import java.util.ArrayList;

public class StartActivity extends BaseFragmentActivity {

    /**
     * Read once, in scheduleJump; changing it after onCreate does not move the message already
     * posted.
     */
    public long delayMillis = 4000;
    private ImageView splashImage;
    public static final int MSG_GOTO_MAIN = 12900;
    /**
     * Kept so onDestroy can recycle the decoded bitmap.
     */
    private Bitmap splashBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every start passes here before its first stream; Welcome's start-up work is skipped on the first run.
        UnicomAccess.loadConnectionConfig();
        // 发送请求，获取开机广告信息
        OpenScreenManager.getInstance().requestWelcomeInfo(this);
        // Depends only on the first-version flag, the same flag OpenScreenManager checks before
        // showing the introduction.
        initShortcuts();
        CommUtils.initScreenSize(this);
        setContentView(R.layout.start);

        splashImage = (ImageView) findViewById(R.id.iv_default_img);
        loadSplashImage();
        adjustLayoutHeight();
        loadFirstPubImage();
        scheduleJump();
    }

    private void loadSplashImage() {
        // An empty path means no cached picture, so the image view is hidden; refreshWelcome runs
        // in both branches.
        String path = WelcomeImageHelper.getWelcomePath();
        if (TextUtils.isEmpty(path)) {
            splashImage.setVisibility(View.GONE);
            splashImage.setImageBitmap(null);
            WelcomeImageHelper.refreshWelcome();
        } else {
            // A null decode result leaves the view's visibility as the layout set it.
            splashBitmap = BitmapFactory.decodeFile(path);
            WelcomeImageHelper.refreshWelcome();
            if (splashBitmap != null) {
                splashImage.setVisibility(View.VISIBLE);
                splashImage.setImageBitmap(splashBitmap);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放内存
        splashImage.setImageBitmap(null);
        // Recycled only after the view released it above, so a recycled bitmap is never drawn.
        if (splashBitmap != null) {
            splashBitmap.recycle();
        }
        splashBitmap = null;
        if (handler != null) {
            // Withdraws a pending jump so a destroyed activity does not start the main screen.
            handler.removeMessages(MSG_GOTO_MAIN);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) { // 返回键
            if (this.handler != null) {
                // Cancels the jump; the default back handling then runs.
                handler.removeMessages(MSG_GOTO_MAIN);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GOTO_MAIN:
                    SolteTroApplication.isFromWelcome = 0;
                    Intent intent = new Intent(StartActivity.this, SolteTroMainActivity.class);
                    intent.putExtra(ScreenConfig.EXTRA_START_GOTO_MAIN, true);
                    // CLEAR_TOP removes activities above an existing main screen in the task
                    // instead of stacking another one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityNavigator.startActivity(StartActivity.this, intent);
                    // finishSafely skips finish() when the activity is already finishing.
                    finishSafely();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void actionLoadOnClick(ArrayList<Action> actionList) {

    }

    private void adjustLayoutHeight() {
        View layout = findViewById(R.id.layout1);
        if (null != layout) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            // Same bottom-bar height helper that OpenScreenManager uses for its own bottom layout.
            params.height = WelcomeImageHelper.getBottomHeight(getApplicationContext());
            layout.setLayoutParams(params);
        }
    }

    private void loadFirstPubImage() {
        ImageView iv = (ImageView) findViewById(R.id.first_pub_image);
        WelcomeImageHelper.showChannelImage(this, iv);
    }

    private void scheduleJump() {
        handler.sendEmptyMessageDelayed(MSG_GOTO_MAIN, delayMillis);
    }

    public void finishSafely() {
        if (!this.isFinishing()) {
            finish();
        }
    }

    /**
     * Removes the shortcut with the app's name that targets this package's Welcome class, before
     * createShortcut adds one pointing here.
     */
    private void removeShortcut() {
        // com.android.launcher.action.UNINSTALL_SHORTCUT
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        String appClass = getPackageName() + ".Welcome";
        AppLog.debug("appclass=" + appClass);
        ComponentName comp = new ComponentName(getPackageName(), appClass);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));
        sendBroadcast(shortcut);
    }

    private void createShortcut() {
        // 是否已经存在桌面快捷方式
        if (!hasShortcut()) {
            // Built only when hasShortcut finds none; duplicate=false asks the launcher not to add
            // a second copy.
            Intent shortcut = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");
            // 快捷方式名称
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    getString(R.string.app_name));
            // 不允许重复创建
            shortcut.putExtra("duplicate", false);
            // 设置快捷方式的图标
            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
                    this, R.drawable.ic_launcher);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

            // The shortcut launches StartActivity as a launcher entry in a new task, resetting the
            // task when needed.
            Intent intent = new Intent(this, StartActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            // 发送广播
            sendBroadcast(shortcut);
        }
    }

    // 是否已经存在Shortcut
    public boolean hasShortcut() {
        // Looks the app name up in this launcher favorites provider; a null or empty cursor counts
        // as no shortcut.
        String url = "content://com.android.launcher2.settings/favorites?notify=true";
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(Uri.parse(url), new String[]{"title",
                "iconResource"}, "title=?",
                new String[]{getString(R.string.app_name)}, null);
        boolean result = false;
        if (cursor != null && cursor.getCount() > 0) {
            result = true;
            System.out.println("已经存在快捷方式");
        }
        return result;
    }

    private void initShortcuts() {
        // Shortcuts are changed only while the first-version flag is true.
        boolean shortcut_flag = SharedPrefs.getBoolean(this, Welcome.getFirstVersion(), true);
        if (shortcut_flag) {
            removeShortcut();
            createShortcut();
        }
    }
}
