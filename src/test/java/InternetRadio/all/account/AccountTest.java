package InternetRadio.all.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import InternetRadio.all.MineSettingActivity;
import InternetRadio.all.R;
import InternetRadio.all.SelcetLoginActivity;
import InternetRadio.all.ShareDialog;
import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.StandIns;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    static boolean until(Callable<Boolean> shown) throws Exception {
        return StandIns.await(shown);
    }

    static void signIn(int button) throws Exception {
        UserManager.getInstance().logout2();
        SelcetLoginActivity login = Robolectric.buildActivity(SelcetLoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        android.content.Intent answer = org.robolectric.Shadows.shadowOf(login).getNextStartedActivity();
        if (answer != null && answer.getComponent().getClassName().endsWith("WXEntryActivity")) {
            Robolectric.buildActivity(InternetRadio.all.wxapi.WXEntryActivity.class, answer).setup();
        }
        assertTrue(until(() -> UserManager.getInstance().isLogin()));
    }

    @Test
    public void eachPlatformSignsInAndTheMenuShowsTheUser() throws Exception {
        ContentServer server = StandIns.server();
        int[] buttons = { R.id.wechat_login, R.id.sina_login, R.id.qq_login };
        LoginMode[] modes = { LoginMode.WECHAT, LoginMode.SINA, LoginMode.QQ };
        for (int i = 0; i < 3; i++) {
            signIn(buttons[i]);
            assertEquals(modes[i], UserManager.getInstance().getLoginMode());
        }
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
        dialog.findViewById(R.id.btn_share_qq).performClick();
        assertTrue(until(() -> server.actions.contains("submitTask")));
        ShareResultTracker.getInstance().report(null, main);
        int before = 3;
        assertTrue(until(() -> ShareResultTracker.getInstance().getUnfinishedTaskCount() < before));
    }
}
