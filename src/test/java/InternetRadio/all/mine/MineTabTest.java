package InternetRadio.all.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.CollectionActivity;
import InternetRadio.all.AlbumSubscriptionActivity;
import InternetRadio.all.ChatActivity;
import InternetRadio.all.CreditActivity;
import InternetRadio.all.DJDetailsActivity;
import InternetRadio.all.FollowedDjActivity;
import InternetRadio.all.MineDownLoadMoreActivity;
import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.SolteTroApplication;
import cn.soltetro.alarm.AlarmClockEditActivity;
import InternetRadio.all.HistoryPlayActivity;
import InternetRadio.all.MineLiantongActivity;
import InternetRadio.all.MineLiantongFlowActivity;
import InternetRadio.all.SelcetLoginActivity;
import cn.soltetro.alarm.AlarmSettingActivity;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.UnicomAccess;
import cn.soltetro.utils.UserManager;
import InternetRadio.all.MineMoreActivity;
import InternetRadio.all.NewPlayActivity;
import InternetRadio.all.R;
import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.StandIns;
import InternetRadio.all.bean.CollectionBean;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.utils.AppDatabaseHelper;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.FollowManager;
import cn.soltetro.utils.MineItemData;
import cn.soltetro.utils.MineItemManager;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    /**
     * Polls through StandIns.await and returns whether the condition came true, so callers can
     * assert on the result.
     */
    static boolean until(Callable<Boolean> shown) throws Exception {
        return StandIns.await(shown);
    }

    /**
     * Joins the text of each visible TextView under v in depth-first order, each followed by "|".
     * A view that is not VISIBLE adds nothing, and neither do its children. For example, a visible
     * row with title "A" and a hidden subtitle "B" gives "A|".
     */
    static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    static Activity mineTab() throws Exception {
        StandIns.server();
        Activity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        main.findViewById(R.id.root_tab_2).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Asserts that the next started activity is of the given type, whether the intent names its
     * component or is resolved through the package manager. The activity is then built from that
     * same intent so it gets the extras. getNextStartedActivity takes the intent off the queue, so
     * each click needs exactly one open.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent() != null ? next.getComponent().getClassName()
                : from.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void theCountFollowsACollectAndTheCollectionsListAndPlayIt() throws Exception {
        final Activity main = mineTab();
        CollectionBean radio = new CollectionBean();
        radio.rid = "101";
        radio.rtp = "radio";
        radio.name = "新闻广播";
        radio.url = "http://127.0.0.1/101";
        // The collection is written straight through the manager, so the tab has to notice the
        // change by itself; the wait on the count checks that.
        CollectionManager.getInstance().updateCollection(AppDatabaseHelper.getInstance(main), radio, "add");
        assertTrue(until(() -> ((TextView) main.findViewById(R.id.mine_channel_count)).getText().toString().startsWith("1个")));

        main.findViewById(R.id.mine_collect_layout).performClick();
        CollectionActivity page = open(main, CollectionActivity.class);
        ListView list = (ListView) page.findViewById(R.id.listView);
        // Adapter items here are plain strings: the type label, two spaces, then the name.
        assertEquals("电台  新闻广播", list.getAdapter().getItem(0));
        // A null view is passed; the item listener is reached with position 0 only.
        list.performItemClick(null, 0, 0);
        assertEquals(NewPlayActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLatestPostsShow() throws Exception {
        final Activity main = mineTab();
        assertTrue(until(() -> text(main.findViewById(R.id.mine_commuity)).contains("桃园结义这一回讲得真好")));
        // Only the first post's text may appear; the other post's text must not.
        assertTrue(text(main.findViewById(R.id.mine_commuity)).contains("新闻台的早间节目几点开始") == false);
    }

    @Test
    public void aPostOpensItsPage() throws Exception {
        final Activity main = mineTab();
        assertTrue(until(() -> text(main.findViewById(R.id.mine_commuity)).contains("桃园结义这一回讲得真好")));
        main.findViewById(R.id.mine_commuity_item_1).performClick();
        String page = StandIns.webPage(shadowOf(main).getNextStartedActivity());
        assertTrue(page, page.contains("<title>桃园结义这一回讲得真好</title>") && page.contains("刘关张三人结拜"));
    }

    @Test
    public void theReorderedItemsAreSavedAndShown() throws Exception {
        // Clearing the singleton makes the next read start fresh instead of reusing an order kept
        // in memory.
        MineItemManager.clearInstance();
        Activity main = mineTab();
        main.findViewById(R.id.mine_item_more).performClick();
        MineMoreActivity more = open(main, MineMoreActivity.class);
        // Taken before the drop, so the expectation does not depend on the default order.
        String second = MineItemManager.getInstance().getItems().get(1).getText();
        // The first sort tap enters sort mode and the second leaves it. The drop happens in
        // between, and leaving is where the new order must be saved.
        more.findViewById(R.id.sort).performClick();
        more.drop(1, 0);
        more.findViewById(R.id.sort).performClick();
        // Cleared again so the second main screen has to read the saved order.
        MineItemManager.clearInstance();
        Activity again = mineTab();
        assertEquals(second, ((TextView) again.findViewById(R.id.mine_item_0)).getText().toString());
    }

    @Test
    public void aRowDraggedUpInSortModeMovesToTheTop() throws Exception {
        MineItemManager.clearInstance();
        Activity main = mineTab();
        main.findViewById(R.id.mine_item_more).performClick();
        MineMoreActivity more = open(main, MineMoreActivity.class);
        String third = MineItemManager.getInstance().getItems().get(2).getText();
        more.findViewById(R.id.sort).performClick();
        ListView list = more.findViewById(R.id.listView);
        // Idled so the rows are laid out before their bounds are read.
        ShadowLooper.idleMainLooper();
        float x = list.getWidth() / 2f;
        // The touch goes from the vertical centre of row 2 to the vertical centre of row 0, at the
        // list's horizontal centre. For example, a row spanning 200 to 300 is pressed at 250.
        float from = (list.getChildAt(2).getTop() + list.getChildAt(2).getBottom()) / 2f;
        float to = (list.getChildAt(0).getTop() + list.getChildAt(0).getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Event times rise by 100 ms, so down, move and up form one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, to, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(third, ((TextView) list.getChildAt(0).findViewById(R.id.item_text)).getText().toString());
    }

    @Test
    public void eachEntryOpensItsPage() throws Exception {
        // Logged out, so the points-task entry leads to the login page.
        UserManager.getInstance().logout2();
        Activity main = mineTab();
        // The flow entry's target depends on UnicomAccess.getAllowState(), so the expectation
        // reads that same state.
        Object[][] entries = { { R.id.mine_orderAlbum_layout, AlbumSubscriptionActivity.class },
                { R.id.mine_history_layout, HistoryPlayActivity.class },
                { R.id.mine_clockStar_tv, AlarmSettingActivity.class },
                { R.id.mine_more, CreditActivity.class },
                { R.id.mine_jfTask_layout, SelcetLoginActivity.class },
                { R.id.mine_flow_layout, UnicomAccess.getAllowState() != 0 ? MineLiantongFlowActivity.class : MineLiantongActivity.class } };
        for (Object[] entry : entries) {
            // Each click is followed at once by open, which takes its intent off the queue;
            // otherwise the next entry would read the previous intent.
            main.findViewById((Integer) entry[0]).performClick();
            open(main, ((Class<?>) entry[1]).asSubclass(Activity.class));
        }
    }

    @Test
    public void theHistoryListsWhatWasPlayedAndPlaysIt() throws Exception {
        Activity main = mineTab();
        RadioData radio = new RadioData();
        radio.id = "102";
        radio.name = "音乐之声";
        radio.url = "http://127.0.0.1/102";
        ActivityNavigator.startPlayActivity(main, RadioListData.createListData(radio), 0, null);
        // The player gets window focus, as the other playing tests do, before any playback is
        // expected.
        Robolectric.buildActivity(NewPlayActivity.class, shadowOf(main).getNextStartedActivity()).setup().windowFocusChanged(true);
        // Runs 300 ms of main-looper time so the play has happened before it is stopped.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        PlayManager.getInstance().stop();
        main.findViewById(R.id.mine_history_layout).performClick();
        HistoryPlayActivity history = open(main, HistoryPlayActivity.class);
        ListView list = (ListView) history.findViewById(R.id.listView);
        assertTrue(String.valueOf(list.getAdapter().getItem(0)).startsWith("音乐之声"));
        list.performItemClick(null, 0, 0);
        assertEquals(NewPlayActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachShortcutOpensAWorkingPage() throws Exception {
        MineItemManager.clearInstance();
        Activity main = mineTab();
        DjData dj = new DjData();
        dj.id = "d1";
        dj.name = "张伟";
        FollowManager.getInstance(main).updateFollow(dj, FollowManager.TYPE_DJ, "", FollowManager.ACTION_ADD);
        // An empty recording file named after a station gives the recordings page one row. It is
        // deleted at the end.
        File rec = new File(SolteTroApplication.gFilePath + "record/新闻广播.aac");
        rec.getParentFile().mkdirs();
        rec.createNewFile();
        main.findViewById(R.id.mine_item_more).performClick();
        MineMoreActivity more = open(main, MineMoreActivity.class);
        ListView items = more.findViewById(R.id.listView);
        // Indexed by MineItemData.Type ordinal, so this array must follow the order of that enum's
        // constants.
        Class<?>[] pages = { AlarmClockEditActivity.class, FollowedDjActivity.class, ChatActivity.class,
                MineDownLoadMoreActivity.class, AlarmSettingActivity.class, CreditActivity.class };
        for (int i = 0; i < items.getCount(); i++) {
            MineItemData item = (MineItemData) items.getItemAtPosition(i);
            items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            Activity page = open(more, pages[item.type.ordinal()].asSubclass(Activity.class));
            if (page instanceof FollowedDjActivity || page instanceof MineDownLoadMoreActivity) {
                boolean djs = page instanceof FollowedDjActivity;
                ListView list = page.findViewById(djs ? R.id.list : R.id.listView);
                // Exactly one row is expected: the DJ followed above, or the one recording.
                assertTrue(until(() -> list.getCount() == 1));
                View row = list.getAdapter().getView(0, null, list);
                assertTrue(text(row).contains(djs ? "张伟|" : "新闻广播|"));
                list.performItemClick(row, 0, 0);
                assertEquals((djs ? DJDetailsActivity.class : NewPlayActivity.class).getName(),
                        shadowOf(page).getNextStartedActivity().getComponent().getClassName());
            }
        }
        // The chatroom type is also opened directly from the main screen, not only from the list.
        MineItemData chat = new MineItemData();
        chat.type = MineItemData.Type.CHATROOM;
        chat.open(main);
        assertEquals(ChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        rec.delete();
        DownloadManager.setInstance(null); // the recordings page made it on this test's storage
    }
}
