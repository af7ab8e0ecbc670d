package InternetRadio.all.background;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.StandIns;
import InternetRadio.all.bean.CollectionBean;
import InternetRadio.all.downloadmanager.DownloadManager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import InternetRadio.all.lib.SolteTroApplication;

import cn.soltetro.utils.AppDatabaseHelper;
import cn.soltetro.utils.AppSettings;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.SubscribeManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AlbumUpdateTest {

    /** Waiting or running in the download list, or already downloaded (a file named after it). */
    private static boolean queued(String id, String name) throws Exception {
        // Matches a download-list entry by its id.
        if (DownloadManager.getInstance().getDownloadingList().stream().anyMatch(d -> id.equals(d.id))) {
            return true;
        }
        // Otherwise it looks for a finished file: any file under gFilePath, searched recursively,
        // whose name starts with the chapter name.
        try (Stream<Path> files = Files.walk(Paths.get(SolteTroApplication.gFilePath))) {
            return files.anyMatch(f -> f.getFileName().toString().startsWith(name));
        }
    }

    /** On Wi-Fi with auto-download on, the new chapter of a collected album is queued; that of an album not collected is dropped. */
    @Test
    public void newChaptersOfACollectedAlbumAreQueuedOnWifi() throws Exception {
        StandIns.server();
        // A fresh DownloadManager, so a queue left from another test does not count.
        DownloadManager.setInstance(null);
        SolteTroMainActivity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        CollectionBean album = new CollectionBean();
        album.rid = "a1";
        album.rtp = "album";
        album.ChannelName = "三国演义评书";
        CollectionManager.getInstance().updateCollection(AppDatabaseHelper.getInstance(main), album, "add");
        AppSettings.getInstance().setAutoDownloadEnabled(true);
        // Reports a connected Wi-Fi network, which the auto-download depends on.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        SubscribeManager.getInstance().refresh(null);
        // The chapter may show in either place, depending on whether its download has finished.
        assertTrue(StandIns.await(() -> queued("c13", "第三回 议温明")));
        // a2 gets no chapters counted because it was never collected.
        assertTrue(StandIns.await(() -> SubscribeManager.getInstance().countChapters("a1") == 1
                && SubscribeManager.getInstance().countChapters("a2") == 0));
        // Checked once, after the wait above shows the refresh has finished for both albums.
        assertFalse(queued("c22", "第2期 夏夜民谣"));
    }
}
