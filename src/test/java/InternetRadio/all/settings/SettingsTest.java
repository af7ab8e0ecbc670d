package InternetRadio.all.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.CreditActivity;
import InternetRadio.all.DownLoadPositionSetActivity;
import InternetRadio.all.FeedBackActivity;
import InternetRadio.all.FlowMonitor;
import InternetRadio.all.HelpInfo;
import InternetRadio.all.MineSettingActivity;
import InternetRadio.all.PlayBuffer;
import InternetRadio.all.PreferenceActivity;
import InternetRadio.all.PrivAuthActivity;
import InternetRadio.all.R;
import InternetRadio.all.SelectCityActivity;
import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.StandIns;
import InternetRadio.all.Version_Info;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soltetro.stereo.StereoMain;
import cn.soltetro.utils.AppSettings;
import cn.soltetro.utils.GetConf;
import contentserver.ContentServer;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Settings page tests reached from the Mine tab; each test calls StandIns.server() first and
 * builds only the activities it drives.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static MineSettingActivity settings() {
        // App statics outlive a test: the settings and the image cache start on this test's files.
        AppSettings.setInstance(null);
        // setup() runs create, start and resume, so the settings list is filled before any row is
        // looked up.
        return Robolectric.buildActivity(MineSettingActivity.class).setup().get();
    }

    /** The row titled title: its switch button, else the row itself. */
    static View row(MineSettingActivity settings, String title) {
        ListView list = (ListView) settings.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows come fresh from the adapter with no convertView, so the view returned is never
            // the one on screen; a click on it reaches only the listeners the adapter attaches.
            View v = list.getAdapter().getView(i, null, list);
            ArrayList<View> found = new ArrayList<View>();
            v.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            // findViewsWithText matches any view whose text contains the title, ignoring case, so
            // the first match must equal the title exactly; otherwise a row whose title contains
            // another title would match.
            if (!found.isEmpty() && ((TextView) found.get(0)).getText().toString().equals(title)) {
                return v.findViewById(R.id.imageButton) != null ? v.findViewById(R.id.imageButton) : v.findViewById(R.id.seleck_item);
            }
        }
        // Failing here names the missing title instead of leaving a null view for the caller to
        // click.
        throw new AssertionError("no row " + title);
    }

    static Intent opened(Activity from) {
        // Robolectric hands each started intent out once, so every click that starts a page needs
        // exactly one call here.
        Intent next = shadowOf(from).getNextStartedActivity();
        // An implicit intent tied to a package gets its component filled in by resolving it, so
        // callers compare class names the same way for explicit and implicit starts; intents with
        // no package, such as the market link, are returned unchanged.
        if (next != null && next.getComponent() == null && next.getPackage() != null) {
            next.setClassName(from, from.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        }
        return next;
    }

    @Test
    public void settingsOpenFromTheMineTabAndEachRowOpensItsPage() throws Exception {
        StandIns.server();
        Activity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        main.findViewById(R.id.root_tab_2).performClick();
        // The tab switch posts work to the main looper; the settings entry is only usable after it
        // runs.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.mine_setting_layout).performClick();
        Intent intent = opened(main);
        assertEquals(MineSettingActivity.class.getName(), intent.getComponent().getClassName());
        MineSettingActivity settings = Robolectric.buildActivity(MineSettingActivity.class, intent).setup().get();
        Object[][] pages = { { "播放缓冲", PlayBuffer.class }, { "收听偏好", PreferenceActivity.class },
                { "爱上音箱", StereoMain.class }, { "下载位置", DownLoadPositionSetActivity.class },
                { "流量监控", FlowMonitor.class }, { "我的城市", SelectCityActivity.class },
                { "用户讨论", CreditActivity.class }, { "最新活动", CreditActivity.class },
                { "意见反馈", FeedBackActivity.class }, { "帮助", HelpInfo.class },
                { "隐私与授权", PrivAuthActivity.class }, { "版本信息", Version_Info.class } };
        // opened() is called once per click, so each row's intent is checked against its own page
        // and never against a leftover one.
        for (Object[] page : pages) {
            row(settings, (String) page[0]).performClick();
            Intent next = opened(settings);
            assertEquals((String) page[0], ((Class<?>) page[1]).getName(), next.getComponent().getClassName());
            // Building each page with its intent also checks that the page starts from what the
            // row sends.
            Activity shown = Robolectric.buildActivity(((Class<?>) page[1]).asSubclass(Activity.class), next).setup().get();
            if (page[1] == Version_Info.class) {
                assertEquals("版本 3.0.0", ((TextView) shown.findViewById(R.id.version_name)).getText().toString());
            }
        }
        // The rating row sends only a data URI, so it is checked by URI and not by class.
        row(settings, "给我们评分").performClick();
        assertEquals("market://details?id=InternetRadio.all", opened(settings).getDataString());
    }

    static boolean updateOffered() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog still showing that has the first dialog button counts as an offer.
        return d != null && d.isShowing() && d.findViewById(R.id.dialog_show_button1) != null;
    }

    @Test
    public void theSwitchesAreSavedAndTheStartUpUpdateCheckFollowsIts() throws Exception {
        ContentServer server = StandIns.server();
        MineSettingActivity settings = settings();
        AppSettings s = AppSettings.getInstance();
        // The start values are recorded so the test holds whatever the defaults are.
        boolean autoPlay = s.isAutoPlay(), warn = s.isWifiWarningOn(), download = s.isAutoDownloadEnabled();
        row(settings, "启动时自动播放").performClick();
        row(settings, "非WiFi网络播放提醒").performClick();
        row(settings, "订阅更新在WiFi下自动下载").performClick();
        // The update switch is clicked only when it is on, so it ends off from either default.
        if (s.isCheckUpdate()) {
            row(settings, "启动时检查更新").performClick();
        }
        // A new instance is taken so the values checked are the ones it reads, not the fields set
        // on the old object.
        AppSettings.setInstance(null);
        s = AppSettings.getInstance();
        assertEquals(!autoPlay, s.isAutoPlay());
        assertEquals(!warn, s.isWifiWarningOn());
        assertEquals(!download, s.isAutoDownloadEnabled());
        assertFalse(s.isCheckUpdate());

        // Raising the release code from 300 to 301 gives the app a newer release; the finally
        // block puts back 300 for later tests.
        server.catalogue.getJSONObject("release").put("version_code", 301);
        try {
            GetConf.getInstance().refreshDataNoLimit();
            // The main screen starts only once the refreshed config has an apk path, so the check
            // at 145 cannot pass merely because the refresh had not landed.
            assertTrue(StandIns.await(() -> !GetConf.getInstance().getApkFilePath().isEmpty()));
            Robolectric.buildActivity(SolteTroMainActivity.class).setup();
            ShadowLooper.idleMainLooper();
            assertFalse(updateOffered());
            // A fresh settings page turns the switch back on; the next start must then offer the
            // update.
            row(settings(), "启动时检查更新").performClick();
            Robolectric.buildActivity(SolteTroMainActivity.class).setup();
            ShadowLooper.idleMainLooper();
            assertTrue(updateOffered());
        } finally {
            server.catalogue.getJSONObject("release").put("version_code", 300);
            GetConf.getInstance().refreshDataNoLimit();
            // Later tests must not start while the newer release is still known.
            StandIns.await(() -> GetConf.getInstance().getApkFilePath().isEmpty());
        }
    }

    @Test
    public void clearingTheCacheEmptiesTheImageCache() throws Exception {
        StandIns.server();
        // The loader is rebuilt on this test's application, so its disk cache is the one the page
        // clears.
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        MineSettingActivity settings = settings();
        // 200000 bytes are cached after the page is built; the row read just below is built fresh,
        // so its size text includes them.
        ImageLoader.getInstance().getDiskCache().save("http://127.0.0.1/cover.jpg", new ByteArrayInputStream(new byte[200000]), null);
        File cached = ImageLoader.getInstance().getDiskCache().get("http://127.0.0.1/cover.jpg");
        View row = row(settings, "清理缓存");
        String before = ((TextView) row.findViewById(R.id.text)).getText().toString();
        row.performClick();
        // The second dialog button confirms; the asserts after it show that the file is gone only
        // after confirming.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_show_button2).performClick();
        assertFalse(cached.exists());
        // The row is looked up again because row views are built fresh and the old one keeps the
        // old text.
        assertNotEquals(before, ((TextView) row(settings, "清理缓存").findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void feedbackAndListeningPreferencesGoToTheServer() throws Exception {
        ContentServer server = StandIns.server();
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("新闻台早上听不到");
        ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("13800000000");
        feedback.findViewById(R.id.feedback_send).performClick();
        // Sending runs off the main thread; the page finishing marks it done.
        assertTrue(StandIns.await(() -> feedback.isFinishing()));
        // The last report is taken because the server keeps reports from earlier tests.
        Map<String, String> sent = server.reports.get("upErrorReport").get(server.reports.get("upErrorReport").size() - 1);
        assertEquals("feedback", sent.get("rtp"));
        assertEquals("新闻台早上听不到", sent.get("ect"));
        assertEquals("13800000000", sent.get("ren"));

        PreferenceActivity prefs = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        ListView list = (ListView) prefs.findViewById(R.id.listView);
        // The names come from the adapter, so the test holds for any preference list.
        String first = (String) list.getAdapter().getItem(0), second = (String) list.getAdapter().getItem(1);
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        prefs.findViewById(R.id.preference_save).performClick();
        assertTrue(StandIns.await(() -> server.reports.containsKey("userPreference")));
        // The chosen items go to the server comma-joined in list order, e.g. items "a" and "b"
        // send "a,b".
        assertEquals(first + "," + second, server.reports.get("userPreference").get(0).get("pfr"));
        ListView again = (ListView) Robolectric.buildActivity(PreferenceActivity.class).setup().get().findViewById(R.id.listView);
        // A fresh page shows exactly the saved choice: the first two checked, the third not.
        assertTrue(again.isItemChecked(0) && again.isItemChecked(1) && !again.isItemChecked(2));
    }

    @Test
    public void theChosenCityAndPlayBufferAreKept() throws Exception {
        StandIns.server();
        MineSettingActivity settings = settings();
        row(settings, "我的城市").performClick();
        SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class, opened(settings)).setup().get();
        ListView cities = (ListView) city.findViewById(R.id.citylistview);
        cities.performItemClick(null, 2, 2);
        assertTrue(city.isFinishing());
        // The kept city is read from a fresh settings page, the one built at 201 having been made
        // before the choice.
        assertEquals(cities.getAdapter().getItem(2), ((TextView) row(settings(), "我的城市").findViewById(R.id.text)).getText().toString());

        PlayBuffer buffer = Robolectric.buildActivity(PlayBuffer.class).setup().get();
        SeekBar bar = (SeekBar) buffer.findViewById(R.id.play_buffer_seekbar);
        // The shown buffer is progress plus one second: progress 4 reads "缓冲5秒".
        bar.setProgress(4);
        // setProgress from code never calls onStopTrackingTouch, and the value is taken there, so
        // it is called by hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        AppSettings.setInstance(null);
        PlayBuffer reopened = Robolectric.buildActivity(PlayBuffer.class).setup().get();
        assertEquals("缓冲5秒", ((TextView) reopened.findViewById(R.id.play_buffer_value)).getText().toString());
    }
}
