package InternetRadio.all.album;

import static InternetRadio.all.album.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.AlbumInfoActivity;
import InternetRadio.all.NewPlayActivity;
import InternetRadio.all.R;
import InternetRadio.all.StandIns;

import android.app.Dialog;
import android.widget.ListView;

import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.thirdparty.LoginMode;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.UserManager;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shares from the album page and the player reach the stand-in SDKs and count for the share task. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void signIn() {
        // UserManager is a single shared instance. signOut puts it back after every test.
        UserManager.getInstance().setLoginState(true, LoginMode.QQ, new UserInfoData());
    }

    @After
    public void signOut() {
        UserManager.getInstance().setLoginState(false, LoginMode.NONE, null);
    }

    static int submitted(List<String> actions) {
        // Counts under the list's own lock, since replies arrive on worker threads.
        synchronized (actions) {
            return Collections.frequency(actions, "submitTask");
        }
    }

    /** Taps the target in the share sheet that shows; the share task is submitted after it. */
    static void shareTo(int target) throws Exception {
        List<String> actions = StandIns.server().actions;
        // Counting before the tap keeps an earlier submission from satisfying the wait.
        int before = submitted(actions);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(target).performClick();
        await(() -> submitted(actions) > before);
        // Exactly one submission per share, so a second one fails here.
        assertEquals(before + 1, submitted(actions));
    }

    @Test
    public void albumSharesToWeibo() throws Exception {
        AlbumInfoActivity act = AlbumPageTest.open("a2", "desc");
        act.findViewById(R.id.shareLayout).performClick();
        shareTo(R.id.btn_share_sinaweibo);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerSharesToQQ() throws Exception {
        AlbumInfoActivity act = AlbumPageTest.open("a3", "desc");
        ListView list = act.findViewById(R.id.listView);
        // The second row after the headers.
        row(list, list.getHeaderViewsCount() + 1).performClick();
        NewPlayActivity player = Robolectric.buildActivity(NewPlayActivity.class, shadowOf(act).getNextStartedActivity())
                .setup().get();
        player.findViewById(R.id.btn_share).performClick();
        shareTo(R.id.btn_share_qq);
        // Stops the playback the row tap started so it does not carry into other tests.
        PlayManager.getInstance().stop();
    }
}
