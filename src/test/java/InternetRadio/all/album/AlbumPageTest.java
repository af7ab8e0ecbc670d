package InternetRadio.all.album;

import static InternetRadio.all.album.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.AlbumDownloadControlActivity;
import InternetRadio.all.AlbumInfoActivity;
import InternetRadio.all.NewPlayActivity;
import InternetRadio.all.R;
import InternetRadio.all.StandIns;
import InternetRadio.all.downloadmanager.DownloadManager;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.PlayManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumPageTest {

    /**
     * Opens the album through the app's own navigator, so the intent carries whatever openAlbum
     * puts in it. Returns only once the list has more than one row.
     */
    static AlbumInfoActivity open(String id, String sortBy) throws Exception {
        StandIns.server();
        AlbumData album = new AlbumData();
        album.id = id;
        album.sort_by = sortBy;
        ActivityNavigator.openAlbum(RuntimeEnvironment.getApplication(), album);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AlbumInfoActivity act = Robolectric.buildActivity(AlbumInfoActivity.class, started).setup().get();
        ListView list = act.findViewById(R.id.listView);
        await(() -> rows(list) > 1);
        return act;
    }

    /** Title of the n-th chapter row (1-based). */
    static String chapter(ListView list, int n) {
        // The row at getHeaderViewsCount() is the bar holding btn0 and btn1, so chapter 1 is the
        // row after it.
        return text(row(list, list.getHeaderViewsCount() + n), R.id.item_title);
    }

    @Test
    public void showsChaptersAndPagesOnToTheEnd() throws Exception {
        AlbumInfoActivity act = open("a4", "asc");
        ListView list = act.findViewById(R.id.listView);
        View more = act.findViewById(R.id.moreLayout);
        assertEquals("张伟播讲的水浒传，共四十五集", text(act.getWindow().getDecorView(), R.id.intro_album));
        // 21 rows are the bar plus 20 chapters. Each tap on more adds one page: 41 rows, then 46
        // for all 45 chapters, after which more is hidden.
        assertEquals(21, rows(list));
        assertEquals("第20集 水浒传", chapter(list, 20));
        more.performClick();
        await(() -> rows(list) > 21);
        assertEquals(41, rows(list));
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        await(() -> rows(list) > 41);
        assertEquals(46, rows(list));
        assertEquals("第45集 水浒传", chapter(list, 45));
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void rangePickerLoadsThatRangeAndSortToggleReversesIt() throws Exception {
        AlbumInfoActivity act = open("a4", "asc");
        ListView list = act.findViewById(R.id.listView);
        // btn1 on the bar opens the range picker popup; idling the looper lets it show.
        row(list, list.getHeaderViewsCount()).findViewById(R.id.btn1).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.gridselectView);
        // The ranges are 20 wide: 1-20, 21-40, 41-45. Position 1 picks 21-40.
        assertEquals("41-45", grid.getAdapter().getItem(2));
        grid.performItemClick(null, 1, 1);
        await(() -> rows(list) > 1 && chapter(list, 1).startsWith("第21集"));
        // Minus the bar row this leaves the 20 chapters of 21-40.
        assertEquals(20, rows(list) - 1);
        assertEquals("21", text(row(list, list.getHeaderViewsCount() + 1), R.id.item_num));

        // btn0 reverses the loaded range, so 21-40 then starts at chapter 40 and the button reads
        // 倒序.
        row(list, list.getHeaderViewsCount()).findViewById(R.id.btn0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("第40集 水浒传", chapter(list, 1));
        assertEquals("倒序", text(row(list, list.getHeaderViewsCount()), R.id.btn0));
    }

    @Test
    public void descendingAlbumMarksItsRangeInThePicker() throws Exception {
        AlbumInfoActivity act = open("a1", "desc");
        ListView list = act.findViewById(R.id.listView);
        // In a desc album the first row holds the highest number, here 3.
        assertEquals("第三回 议温明", chapter(list, 1));
        assertEquals("3", text(row(list, list.getHeaderViewsCount() + 1), R.id.item_num));
        row(list, list.getHeaderViewsCount()).findViewById(R.id.btn1).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.gridselectView);
        // The range that holds the loaded chapters, item 0, is shown as selected.
        assertTrue(grid.getAdapter().getView(0, null, grid).isSelected());
    }

    @Test
    public void collectsAndUncollectsWithTheCount() throws Exception {
        AlbumInfoActivity act = open("a2", "desc");
        View header = act.getWindow().getDecorView();
        assertEquals("60", text(header, R.id.collection_count));
        // Each tap toggles the collected state and moves the count by one, with a matching toast.
        act.findViewById(R.id.collectionLayout).performClick();
        assertEquals(act.getString(R.string.Select_Save_Succeed), ShadowToast.getTextOfLatestToast());
        assertEquals("61", text(header, R.id.collection_count));
        act.findViewById(R.id.collectionLayout).performClick();
        assertEquals(act.getString(R.string.Select_Save_delete), ShadowToast.getTextOfLatestToast());
        assertEquals("60", text(header, R.id.collection_count));
    }

    @Test
    public void tappingAChapterPlaysTheListFromIt() throws Exception {
        AlbumInfoActivity act = open("a3", "desc");
        ListView list = act.findViewById(R.id.listView);
        // Header+2 is the second chapter. The play index is 0-based, so it is 1.
        row(list, list.getHeaderViewsCount() + 2).performClick();
        Intent play = shadowOf(act).getNextStartedActivity();
        assertEquals(NewPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra(NewPlayActivity.EXTRA_PLAY_INDEX, -1));
    }

    /** In loop-all mode (循环播放) NEXT on the last chapter plays the first. */
    @Test
    public void nextOnTheLastChapterInLoopAllModePlaysTheFirst() throws Exception {
        AlbumInfoActivity act = open("a1", "asc");
        ListView list = act.findViewById(R.id.listView);
        // a1 has three chapters, so 4 rows with the bar; header+3 is the last one, c13.
        await(() -> rows(list) == 4);
        row(list, list.getHeaderViewsCount() + 3).performClick();
        ActivityController<NewPlayActivity> play = Robolectric.buildActivity(NewPlayActivity.class,
                shadowOf(act).getNextStartedActivity()).setup().windowFocusChanged(true);
        PlayManager pm = PlayManager.getInstance();
        try {
            assertTrue(StandIns.await(() -> pm.getPlayState() == 4));
            assertEquals("c13", pm.getCurPlayData().id);
            View mode = play.get().findViewById(R.id.iv_five);
            // The number of taps depends on the mode the shared PlayManager is left in, so the
            // button is tapped until its description says loop-all.
            while (!mode.getContentDescription().toString().endsWith("当前为循环播放")) {
                mode.performClick();
            }
            // iv_four is NEXT. From the last chapter, c13, loop-all wraps to c11.
            play.get().findViewById(R.id.iv_four).performClick();
            assertTrue(StandIns.await(() -> pm.getPlayState() == 4 && pm.getCurPlayData() != null));
            assertEquals("c11", pm.getCurPlayData().id);
        } finally {
            // Back to in-order play for later tests.
            while (pm.getPlayMode() != 0) {
                play.get().findViewById(R.id.iv_five).performClick();
            }
            // Stops playback so it does not carry into later tests.
            pm.stop();
        }
    }

    @Test
    public void batchDownloadQueuesThePickedChapters() throws Exception {
        // Drops any DownloadManager kept from an earlier test so this run gets a new one.
        DownloadManager.setInstance(null);
        // The download needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AlbumInfoActivity act = open("a1", "asc");
        act.findViewById(R.id.downloadLayout).performClick();
        AlbumDownloadControlActivity batch = Robolectric.buildActivity(AlbumDownloadControlActivity.class,
                shadowOf(act).getNextStartedActivity()).setup().get();
        ListView list = batch.findViewById(R.id.listView);
        // Waits until the third row has been laid out, because getChildAt only sees laid-out rows.
        await(() -> laidOut(list).contains("第三回 议温明|"));
        // Picks the first and third chapters and leaves 第二回 out, which 364 checks.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        batch.findViewById(R.id.downloadBtn).performClick();
        File folder = new File(DownloadManager.getDownloadRoot(), "三国演义评书");
        await(() -> new File(folder, "第一回 桃园结义.mp3").exists() && new File(folder, "第三回 议温明.mp3").exists());
        // Lays the list out again so the child views show the new download states before they are
        // read.
        laidOut(list);
        assertEquals("已下载", text(list.getChildAt(2), R.id.down_state));
        assertEquals("", text(list.getChildAt(1), R.id.down_state));
        assertFalse(new File(folder, "第二回 鞭打督邮.mp3").exists());
    }
}
