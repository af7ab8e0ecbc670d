/*
 * Robolectric tests for signing in, editing the account and signing out, driven through the app's
 * own screens against the server from `StandIns.server()`. The static helpers walk the UI.
 * `signIn` taps a platform button on `SelcetLoginActivity`, `started` builds whatever screen the
 * last tap asked for, and `openMenu`/`loginPage`/`ownLogin` reach the title menu's account row and
 * the login pages. `UserManager` is a singleton shared by every test, so the helpers log out
 * before they sign in. Replies arrive in the background, so results are polled with `until` before
 * they are asserted.
 */
package InternetRadio.all.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import InternetRadio.all.LoginActivity;
import InternetRadio.all.MineSettingActivity;
import InternetRadio.all.R;
import InternetRadio.all.SelcetLoginActivity;
import InternetRadio.all.ShareDialog;
import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.StandIns;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.share.ShareResultTracker;
import cn.soltetro.thirdparty.LoginMode;
import cn.soltetro.utils.UserManager;
import contentserver.ContentServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Delegates the polling to `StandIns.await`; callers assert its boolean result.
     */
    static boolean until(Callable<Boolean> shown) throws Exception {
        return StandIns.await(shown);
    }

    static void signIn(int button) throws Exception {
        // Logging out first means the `isLogin` wait below cannot pass on a session left by an
        // earlier test.
        UserManager.getInstance().logout2();
        SelcetLoginActivity login = Robolectric.buildActivity(SelcetLoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        android.content.Intent answer = org.robolectric.Shadows.shadowOf(login).getNextStartedActivity();
        // Robolectric only records started activities, so when the tap asks for `WXEntryActivity`
        // it is built here with that intent to finish the WeChat sign-in.
        if (answer != null && answer.getComponent().getClassName().endsWith("WXEntryActivity")) {
            Robolectric.buildActivity(InternetRadio.all.wxapi.WXEntryActivity.class, answer).setup();
        }
        assertTrue(until(() -> UserManager.getInstance().isLogin()));
    }

    /** The screen the last tap started, as the manifest resolves its intent. */
    @SuppressWarnings("unchecked")
    static Activity started() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // `getNextStartedActivity` consumes the recorded intent, so each call returns the next
        // screen; with nothing recorded the intent is null and the next line throws.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        // Resolved through the package manager because the intent may name only an action, not a
        // class.
        Class<?> screen = Class.forName(intent.resolveActivity(app.getPackageManager()).getClassName());
        return Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
    }

    /** The title menu's account row; it is filled in each time the menu opens. */
    static TextView openMenu(BaseFragmentActivity main) {
        // The menu fills its account row each time it opens, so tests reopen it to read the
        // current name.
        main.findViewById(R.id.title_right_img_2).performClick();
        return (TextView) main.mMenuPopWindow.getContentView().findViewById(R.id.title_menu_account);
    }

    /** Signed out, the menu's account row opens the login page. */
    static Activity loginPage(BaseFragmentActivity main) throws Exception {
        // Signed out, the menu's account row leads to the login page instead of the account page.
        UserManager.getInstance().logout2();
        openMenu(main);
        main.mMenuPopWindow.getContentView().findViewById(R.id.menu_account).performClick();
        return started();
    }

    static void signInWith(Activity login, String name, String password) {
        ((EditText) login.findViewById(R.id.editname)).setText(name);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.login_ok).performClick();
    }

    static LoginActivity ownLogin(BaseFragmentActivity main) throws Exception {
        // `radio_login` leads from the platform choice to the app's own account form.
        loginPage(main).findViewById(R.id.radio_login).performClick();
        return (LoginActivity) started();
    }

    @Test
    public void anOwnAccountSignsInWithItsPasswordAndNotWithAWrongOne() throws Exception {
        StandIns.server();
        BaseFragmentActivity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        LoginActivity login = ownLogin(main);
        // The wrong password comes first: the failure toast appears and no one is signed in. The
        // correct one, sent on the same form, then closes it.
        signInWith(login, "listener", "radio2025");
        assertTrue(until(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(UserManager.getInstance().isLogin());
        signInWith(login, "listener", "radio2026");
        assertTrue(until(login::isFinishing));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // A successful own-account sign-in records `YOUTING` as the login mode and marks the login
        // state as changed.
        assertEquals(LoginMode.YOUTING, UserManager.getInstance().getLoginMode());
        assertTrue(UserManager.getInstance().isLoginStateChanged());
    }

    @Test
    public void theAccountPageSavesAnEditedNickname() throws Exception {
        StandIns.server();
        BaseFragmentActivity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        LoginActivity login = ownLogin(main);
        signInWith(login, "listener", "radio2026");
        assertTrue(until(login::isFinishing));
        openMenu(main);
        main.mMenuPopWindow.getContentView().findViewById(R.id.menu_account).performClick();
        Activity account = started();
        ((EditText) account.findViewById(R.id.editname)).setText("晚安电台");
        account.findViewById(R.id.user_save).performClick();
        assertTrue(until(() -> "晚安电台".equals(openMenu(main).getText().toString())));
    }

    @Test
    public void aWeiboSignInShowsTheNicknameAndUploadsThePhoto() throws Exception {
        ContentServer server = StandIns.server();
        BaseFragmentActivity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        // With, say, 12 actions before the tap, only a photo upload at index 12 or later passes;
        // an upload left from an earlier test at index 5 does not.
        int before = server.actions.size();
        loginPage(main).findViewById(R.id.sina_login).performClick();
        assertTrue(until(() -> server.actions.lastIndexOf("upUserPhoto") >= before));
        // The menu shows the screen name held by the Weibo `SsoHandler` constant.
        assertEquals(com.sina.weibo.sdk.auth.sso.SsoHandler.STAND_IN_SCREEN_NAME, openMenu(main).getText().toString());
    }

    @Test
    public void eachPlatformSignsInAndTheMenuShowsTheUser() throws Exception {
        ContentServer server = StandIns.server();
        // The two arrays are matched by index; each `signIn` logs out first, so the mode always
        // reflects the platform just used.
        int[] buttons = { R.id.wechat_login, R.id.sina_login, R.id.qq_login };
        LoginMode[] modes = { LoginMode.WECHAT, LoginMode.SINA, LoginMode.QQ };
        for (int i = 0; i < 3; i++) {
            signIn(buttons[i]);
            assertEquals(modes[i], UserManager.getInstance().getLoginMode());
        }
        // The profile upload must reach the server before the main screen is built. The row then
        // shows the QQ nickname, since QQ signed in last.
        assertTrue(until(() -> server.actions.contains("upUserInfo")));
        BaseFragmentActivity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        main.findViewById(R.id.title_right_img_2).performClick();
        TextView account = (TextView) main.mMenuPopWindow.getContentView().findViewById(R.id.title_menu_account);
        assertEquals(com.tencent.tauth.Tencent.STAND_IN_NICKNAME, account.getText().toString());
    }

    @Test
    public void logoutInTheSettingsSignsOut() throws Exception {
        StandIns.server();
        signIn(R.id.qq_login);
        MineSettingActivity settings = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.listView);
        // A `ListView` creates its row views only during layout, so it is laid out tall before the
        // exit control is looked up.
        list.measure(0, 0);
        list.layout(0, 0, 480, 100000);
        settings.findViewById(R.id.app_exit).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void aShareCountsForTheShareTask() throws Exception {
        ContentServer server = StandIns.server();
        signIn(R.id.qq_login);
        BaseFragmentActivity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        AlbumData album = new AlbumData();
        album.id = "a1";
        album.name = "三国演义评书";
        ShareDialog dialog = new ShareDialog(main);
        dialog.setData(album, new Handler());
        dialog.show();
        // Sharing to QQ makes the app send `submitTask`; `report` is then called on the tracker,
        // and the test waits until fewer than three tasks remain unfinished.
        dialog.findViewById(R.id.btn_share_qq).performClick();
        assertTrue(until(() -> server.actions.contains("submitTask")));
        ShareResultTracker.getInstance().report(null, main);
        int before = 3;
        assertTrue(until(() -> ShareResultTracker.getInstance().getUnfinishedTaskCount() < before));
    }
}
