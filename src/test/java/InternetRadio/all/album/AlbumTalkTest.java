package InternetRadio.all.album;

import static InternetRadio.all.album.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.AlbumInfoActivity;
import InternetRadio.all.CommentEditorActivity;
import InternetRadio.all.R;
import InternetRadio.all.StandIns;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.thirdparty.LoginMode;
import cn.soltetro.utils.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Liking a chapter and the album's comments. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTalkTest {

    @Test
    public void likingAChapterCountsItAndTellsTheServer() throws Exception {
        AlbumInfoActivity act = AlbumPageTest.open("a1", "asc");
        ListView list = act.findViewById(R.id.listView);
        // The second chapter row, c12.
        int at = list.getHeaderViewsCount() + 2;
        row(list, at).findViewById(R.id.goodLayout).performClick();
        Map<String, List<Map<String, String>>> reports = StandIns.server().reports;
        await(() -> reports.containsKey("appraiseRadio"));
        List<Map<String, String>> likes = reports.get("appraiseRadio");
        // The last entry is read because the list holds every appraiseRadio call the server got.
        assertEquals("c12", likes.get(likes.size() - 1).get("ari"));
        assertEquals("chapter", likes.get(likes.size() - 1).get("aro"));
        assertEquals("1", text(row(list, at), R.id.good_number));
        // A second tap takes the like back, and the count returns to 0 after the server answers.
        row(list, at).findViewById(R.id.goodLayout).performClick();
        await(() -> "0".equals(text(row(list, at), R.id.good_number)));
        assertEquals("0", text(row(list, at), R.id.good_number));
    }

    @Test
    public void theCommentsTabOfAnAlbumWithNoneShowsItsEmptyRow() throws Exception {
        AlbumInfoActivity act = AlbumPageTest.open("a2", "desc");
        ListView list = act.findViewById(R.id.listView);
        ((RadioButton) act.findViewById(R.id.tabBtn2)).setChecked(true);
        await(() -> laidOut(list).contains("暂无评论，快来抢沙发吧|"));
        assertTrue(laidOut(list).contains("暂无评论，快来抢沙发吧|"));
    }

    @Test
    public void commentsShowAndANewOneShowsAfterTheRefresh() throws Exception {
        AlbumInfoActivity act = AlbumPageTest.open("a3", "desc");
        ListView list = act.findViewById(R.id.listView);
        ((RadioButton) act.findViewById(R.id.tabBtn2)).setChecked(true);
        await(() -> list.getAdapter().getItem(list.getHeaderViewsCount()) != null);
        assertEquals("每天必听", text(row(list, list.getHeaderViewsCount()), R.id.item_content));
        assertEquals("2025-12-03 07:05", text(row(list, list.getHeaderViewsCount()), R.id.item_time));

        // While signed out, tapping add shows a dialog asking for sign-in instead of opening the
        // editor.
        act.findViewById(R.id.addComment).performClick();
        TextView tip = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(act.getString(R.string.send_comment_no_login), tip.getText().toString());

        UserInfoData user = new UserInfoData();
        user.nickname = "听众甲";
        // Sets the login state directly, without a platform sign-in.
        UserManager.getInstance().setLoginState(true, LoginMode.QQ, user);
        act.findViewById(R.id.addComment).performClick();
        CommentEditorActivity editor = Robolectric.buildActivity(CommentEditorActivity.class,
                shadowOf(act).getNextStartedActivity()).setup().get();
        ((TextView) editor.findViewById(R.id.comment_content)).setText("新评论");
        editor.findViewById(R.id.comment_send).performClick();
        await(editor::isFinishing);
        // Restores the signed-out state for later tests.
        UserManager.getInstance().setLoginState(false, LoginMode.NONE, null);
        // The new comment shows only after the list reloads: two rows, the existing comment and
        // the new one at header+1.
        await(() -> rows(list) == 2);
        assertEquals("新评论", text(row(list, list.getHeaderViewsCount() + 1), R.id.item_content));
        assertEquals("听众甲", text(row(list, list.getHeaderViewsCount() + 1), R.id.itemName));
    }
}
