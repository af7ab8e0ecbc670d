package InternetRadio.all;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.downloadmanager.DownloadData;
import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.SolteTroApplication;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import contentserver.ContentServer;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Downloads are served from /dltest/ by a handler that always sends AUDIO. An unranged request
 * stops after the first half until the test releases gate.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * 600000 zero bytes. Half is 300000, where an unranged request is held.
     */
    static final byte[] AUDIO = new byte[600000];
    /** Released once per request: the audio handler sends the first half, then waits for a permit (not on a ranged request). */
    static Semaphore gate;
    static ContentServer server;
    /**
     * Written on a server thread and read by the test thread.
     */
    static volatile String lastRange;

    @Before
    public void up() throws Exception {
        // The server and its handler are set up once for the class. Later tests reuse them through
        // the static field.
        if (server == null) {
            server = StandIns.server();
            server.serve("/dltest/", ex -> {
                String range = lastRange = ex.getRequestHeaders().getFirst("Range");
                // The first number of a header such as "bytes=300000-" becomes the start offset.
                // With no header, the offset is 0.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
                if (range != null) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (AUDIO.length - 1) + "/" + AUDIO.length);
                // The length is what remains from the offset, e.g. 600000 - 300000 = 300000 for a
                // resumed request.
                ex.sendResponseHeaders(range == null ? 200 : 206, AUDIO.length - from);
                // Read now, so a held request waits on the semaphore of the test it arrived in,
                // even after up() replaces gate.
                Semaphore wait = gate;
                // The body is written on its own thread, so the handler returns while this request
                // is held.
                new Thread(() -> {
                    try (OutputStream out = ex.getResponseBody()) {
                        // A fresh request sends 0..300000 first. A request starting past the
                        // middle has half equal to from, so its first write sends nothing.
                        int half = Math.max(from, AUDIO.length / 2);
                        out.write(AUDIO, from, half - from);
                        out.flush();
                        // Only unranged requests wait. A resumed download runs to the end without
                        // a release.
                        if (range == null) wait.acquire();
                        out.write(AUDIO, half, AUDIO.length - half);
                    } catch (Exception e) {
                        // A failed write, as when a paused download drops the connection, closes
                        // the exchange.
                        ex.close();
                    }
                }).start();
            });
        }
        // Tasks left by earlier tests are deleted before the instance is cleared, so each test
        // starts with an empty list.
        DownloadManager left = DownloadManager.getInstance();
        while (!left.getDownloadingList().isEmpty()) {
            left.deleteDownload(0, RuntimeEnvironment.getApplication());
        }
        DownloadManager.setInstance(null);
        // No permits: every unranged request stops at its middle until the test calls release.
        gate = new Semaphore(0);
    }

    /**
     * Up to 250 rounds of 20 ms, about 5 s. Each round idles the main looper so posted UI updates
     * run. It fails the test if done is still false.
     */
    static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    static ChaptersData chapter(String id, String name) {
        ChaptersData c = new ChaptersData();
        c.id = id;
        c.name = name;
        c.url = "http://" + server.getHost() + "/dltest/" + id + ".mp3";
        c.album = new AlbumData();
        c.album.id = "a1";
        c.album.name = "三国演义评书";
        return c;
    }

    /** The list of page i of the Download tab. */
    static ListView page(SolteTroMainActivity main, int i) {
        ViewPager vp = main.findViewById(R.id.downloadFragment_vp);
        return ((FragmentStatePagerAdapter) vp.getAdapter()).getItem(i).getView().findViewById(R.id.download_list1);
    }

    static View row(ListView l, int i) {
        // A ListView creates its child rows only during layout. It is measured and laid out at
        // 1080×1920 before row i is read.
        l.measure(1080, 1920);
        l.layout(0, 0, 1080, 1920);
        return l.getChildAt(i);
    }

    @Test
    public void aChapterDownloadButtonOnItsAlbumPageFetchesItIntoTheAlbumFolder() throws Exception {
        SolteTroMainActivity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        AlbumData a1 = new AlbumData();
        a1.id = "a1";
        a1.sort_by = "asc";
        cn.soltetro.utils.ActivityNavigator.openAlbum(main, a1);
        AlbumInfoActivity album = Robolectric.buildActivity(AlbumInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView chapters = album.findViewById(R.id.listView);
        // The row at header count + 1 counts as loaded only once it has its title view.
        until(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() > chapters.getHeaderViewsCount() + 1
                && chapters.getAdapter().getView(chapters.getHeaderViewsCount() + 1, null, chapters).findViewById(R.id.item_title) != null);
        View first = chapters.getAdapter().getView(chapters.getHeaderViewsCount() + 1, null, chapters);
        assertEquals("第一回 桃园结义", ((TextView) first.findViewById(R.id.item_title)).getText().toString());
        first.findViewById(R.id.down_image).performClick();
        // The file path is download/<album name>/<chapter name>.mp3 under the app's file path.
        File file = new File(SolteTroApplication.gFilePath + "download/三国演义评书/第一回 桃园结义.mp3");
        // This chapter comes from the album page's server data, so its size is compared with the
        // served tone file, not AUDIO.
        until(() -> file.length() == new File("stubs/audio/tone.mp3").length());
        album.finish();
    }

    @Test
    public void chapterDownloadsShowsInFolderPlaysAndIsDeleted() throws Exception {
        SolteTroMainActivity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        main.findViewById(R.id.root_tab_3).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.downloadFragment_rb_2).performClick();
        ChaptersData c = chapter("c11", "第一回 桃园结义");
        DownloadManager.getInstance().addTask(c, main);
        ListView downloading = page(main, 2);
        // downloadSize > 0 shows the first half has arrived and the request is now held.
        until(() -> downloading.getCount() == 1 && DownloadManager.getInstance().getDownloadingList().get(0).downloadSize > 0);
        assertEquals("第一回 桃园结义", ((TextView) row(downloading, 0).findViewById(R.id.file_title)).getText().toString());
        // Lets the held request send its second half.
        gate.release();
        until(() -> downloading.getCount() == 0);
        File file = new File(SolteTroApplication.gFilePath + "download/三国演义评书/第一回 桃园结义.mp3");
        // Both halves, all 600000 bytes, reached the file.
        assertEquals(AUDIO.length, file.length());
        main.findViewById(R.id.downloadFragment_rb_1).performClick();
        ShadowLooper.idleMainLooper();
        ListView albums = page(main, 1);
        assertEquals(1, albums.getCount());
        albums.performItemClick(row(albums, 0), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        MineDownLoadMoreActivity folder = Robolectric.buildActivity(MineDownLoadMoreActivity.class, open).setup().get();
        until(() -> ((ListView) folder.findViewById(R.id.listView)).getCount() == 1);
        ListView files = folder.findViewById(R.id.listView);
        files.performItemClick(row(files, 0), 0, 0);
        Intent play = shadowOf(folder).getNextStartedActivity();
        // The play intent carries the list and the index into it. The chosen item's url must be
        // the local file.
        cn.soltetro.protocol.BaseListData list = (cn.soltetro.protocol.BaseListData) play.getSerializableExtra(NewPlayActivity.EXTRA_PLAY_DATA);
        assertEquals(file.getAbsolutePath(), ((cn.soltetro.protocol.GeneralBaseData) list.mList.get(play.getIntExtra(NewPlayActivity.EXTRA_PLAY_INDEX, -1))).url);
        // A long press followed by a click marks the row before delete_btn is pressed.
        files.getOnItemLongClickListener().onItemLongClick(files, row(files, 0), 0, 0);
        files.performItemClick(row(files, 0), 0, 0);
        folder.findViewById(R.id.delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(file.exists());
        assertEquals(0, files.getCount());
    }

    @Test
    public void pausedDownloadResumesFromTheByteReachedAndWifiLossPausesAll() throws Exception {
        SolteTroMainActivity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        main.findViewById(R.id.root_tab_3).performClick();
        ShadowLooper.idleMainLooper();
        DownloadManager.getInstance().addTask(chapter("c12", "第二回 鞭打督邮"), main);
        ListView downloading = page(main, 2);
        DownloadData d = DownloadManager.getInstance().getDownloadingList().get(0);
        // Waits for exactly the first 300000 bytes, so the pause lands while the request is held.
        until(() -> downloading.getCount() == 1 && d.downloadSize == AUDIO.length / 2);
        downloading.performItemClick(row(downloading, 0), 0, 0);
        // Releasing lets the held request end. The paused task must stop short of 600000 bytes.
        gate.release();
        // The temp file length equal to downloadSize shows that every counted byte was written.
        until(() -> !d.running() && new File(d.getTempPath()).length() == d.downloadSize && d.downloadSize < AUDIO.length);
        long reached = d.downloadSize;
        TextView control = page(main, 2).getRootView().findViewById(R.id.control_text);
        // The label 全部开始 appears once no task runs. Clicking its parent starts the tasks again.
        until(() -> "全部开始".equals(control.getText().toString()));
        ((View) control.getParent()).performClick();
        until(() -> downloading.getCount() == 0);
        // The resumed request asks only for the rest, e.g. bytes=300000-. It is never held, so it
        // runs to the end.
        assertEquals("bytes=" + reached + "-", lastRange);
        assertEquals(AUDIO.length, new File(d.filePath).length());

        DownloadManager.getInstance().addTask(chapter("c13", "第三回"), main);
        DownloadData e = DownloadManager.getInstance().getDownloadingList().get(0);
        until(() -> e.downloadSize == AUDIO.length / 2);
        // A disconnected wifi state is broadcast. Every running task must pause.
        Intent lost = new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
        android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED, 1, 0, true, android.net.NetworkInfo.State.DISCONNECTED);
        lost.putExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO, info);
        main.sendBroadcast(lost);
        ShadowLooper.idleMainLooper();
        // Released after the broadcast, so the file can only complete if the task ignored the loss
        // of wifi.
        gate.release();
        until(() -> !e.running() && "全部开始".equals(control.getText().toString()));
        assertTrue(new File(e.getTempPath()).length() < AUDIO.length);
    }

    @Test
    public void locationSwitchIsSavedOnConfirmAndNothingPausesOnCancel() throws Exception {
        // phone is external storage and card is the app's files directory. The test starts with
        // card saved.
        String phone = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        String card = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
        DownLoadPositionSetActivity set = Robolectric.buildActivity(DownLoadPositionSetActivity.class).setup().get();
        new cn.soltetro.utils.StoragePathSetting().setStoragePath(card);
        DownloadManager.getInstance().addTask(chapter("c14", "第四回"), RuntimeEnvironment.getApplication());
        DownloadData d = DownloadManager.getInstance().getDownloadingList().get(0);
        until(() -> d.downloadSize == AUDIO.length / 2);
        set.findViewById(R.id.ph_path_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(d.running());
        assertNotEquals(phone, new cn.soltetro.utils.StoragePathSetting().getStoragePath());
        set.findViewById(R.id.ph_path_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        gate.release();
        until(() -> !d.running() && phone.equals(new cn.soltetro.utils.StoragePathSetting().getStoragePath()));
        DownloadManager.getInstance();
        assertTrue(DownloadManager.getDownloadRoot().startsWith(phone + "/"));
        assertEquals("手机存储(正在使用)", ((TextView) set.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void bytesDownloadedOnMobileShowInTheMonitorAndWarnPastTheLimit() throws Exception {
        FlowMonitor monitor = Robolectric.buildActivity(FlowMonitor.class).setup().get();
        cn.soltetro.utils.AppSettings settings = cn.soltetro.utils.AppSettings.getInstance();
        settings.setTrafficControl(true);
        settings.setCheckOverflow(true);
        // A limit of 1 with a 50% warning level. The 600000-byte download must pass it, since one
        // notification is expected.
        settings.setMaxNumber(1);
        settings.setTrafficPercentage(50);
        // Counts are cleared and settings reloaded, so only this download is measured.
        cn.soltetro.utils.TrafficStats.clear();
        cn.soltetro.utils.TrafficStats.reloadSettings();
        DownloadManager.getInstance().addTask(chapter("c15", "第五回"), monitor);
        DownloadData d = DownloadManager.getInstance().getDownloadingList().get(0);
        gate.release();
        until(() -> new File(d.filePath).exists());
        TextView today = monitor.findViewById(R.id.today_flush_23G);
        // 600000 / 1024 = 585.9375, shown to two places.
        until(() -> today.getText().toString().equals("585.94KB"));
        android.app.NotificationManager nm = (android.app.NotificationManager) monitor.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
}
