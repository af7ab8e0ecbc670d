package InternetRadio.all.album;

import static InternetRadio.all.album.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.AlbumInfoActivity;
import InternetRadio.all.DJDetailsActivity;
import InternetRadio.all.R;
import InternetRadio.all.StandIns;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.soltetro.protocol.DjData;
import cn.soltetro.utils.FollowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DjPageTest {

    /**
     * Returns once the DJ's album list has rows.
     */
    static DJDetailsActivity open(Intent intent) throws Exception {
        DJDetailsActivity dj = Robolectric.buildActivity(DJDetailsActivity.class, intent).setup().get();
        ListView list = dj.findViewById(R.id.listView);
        await(() -> rows(list) > 0);
        return dj;
    }

    static String album(ListView list, int i) {
        // Album rows are 0-based after the headers. Their texts come back joined, each followed by
        // "|".
        return texts(row(list, list.getHeaderViewsCount() + i));
    }

    @Test
    public void opensFromTheAlbumShowsItsAlbumsAndFollowToggles() throws Exception {
        AlbumInfoActivity act = AlbumPageTest.open("a1", "asc");
        act.findViewById(R.id.authorImage).performClick();
        Intent started = shadowOf(act).getNextStartedActivity();
        DJDetailsActivity dj = open(started);
        ListView list = dj.findViewById(R.id.listView);
        // The DJ of a1 has two albums.
        assertEquals(2, rows(list));
        assertTrue(album(list, 0), album(list, 0).contains("三国演义评书"));
        assertTrue(album(list, 1).contains("水浒传全集|"));
        // clickLayout1 in the second row opens that album, a4.
        row(list, list.getHeaderViewsCount() + 1).findViewById(R.id.clickLayout1).performClick();
        Intent album = shadowOf(dj).getNextStartedActivity();
        assertEquals("a4", album.getStringExtra(AlbumInfoActivity.EXTRA_ID));
        View root = dj.getWindow().getDecorView();
        assertEquals("张伟", text(root, R.id.dj_name));
        assertEquals("80", text(root, R.id.followers_count));

        // Follow and unfollow each move the count by one, with a matching toast.
        root.findViewById(R.id.follow_dj_layout).performClick();
        assertEquals("添加关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("81", text(root, R.id.followers_count));
        root.findViewById(R.id.follow_dj_layout).performClick();
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("80", text(root, R.id.followers_count));
    }

    @Test
    public void aFailedUnfollowLeavesTheCount() throws Exception {
        DjData other = new DjData();
        other.id = "d2";
        // d2 is marked as followed before the page opens, so the tap tries to unfollow. When that
        // fails, the count stays at 340.
        FollowManager.getInstance(RuntimeEnvironment.getApplication()).updateFollow(other, 9, "", FollowManager.ACTION_ADD);
        StandIns.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DJDetailsActivity.class);
        intent.putExtra(DJDetailsActivity.EXTRA_ID, "d2");
        DJDetailsActivity dj = open(intent);
        View root = dj.getWindow().getDecorView();
        root.findViewById(R.id.follow_dj_layout).performClick();
        assertEquals("取消关注失败", ShadowToast.getTextOfLatestToast());
        assertEquals("340", text(root, R.id.followers_count));
    }

    @Test
    public void shareOnADjPageThatFailedToLoadShowsNoSheet() throws Exception {
        StandIns.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DJDetailsActivity.class);
        // The d9 page fails to load.
        intent.putExtra(DJDetailsActivity.EXTRA_ID, "d9");
        DJDetailsActivity dj = Robolectric.buildActivity(DJDetailsActivity.class, intent).setup().get();
        View fail = dj.findViewById(R.id.failLayout);
        await(() -> fail.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, fail.getVisibility());
        dj.findViewById(R.id.title_right_img_2).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View share = menu.getContentView().findViewById(R.id.menu_share);
        // Share stays visible in the menu even after a failed load; tapping it only closes the
        // menu and opens no dialog.
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(menu.isShowing());
    }
}
