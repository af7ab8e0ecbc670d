package cn.soltetro.stereo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.NewPlayActivity;
import InternetRadio.all.R;
import InternetRadio.all.StandIns;

import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.PlayManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stereobox.StereoBox;

@RunWith(RobolectricTestRunner.class)
public class StereoPlayTest {
    StereoBox box;
    Application app;
    StereoMain main;
    NewPlayActivity play;
    String url;

    @Before
    public void up() throws Exception {
        box = StereoRig.up();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void down() {
        PlayManager.getInstance().stop();
        StereoRig.down();
    }

    /** The player's box popup: its switch button, after checking what it offers. */
    private View popupSwitch(String offered) {
        // The popup's label shows which way the switch will move playback. Checking it first
        // confirms the current mode.
        play.findViewById(R.id.sterocontrlBtn).performClick();
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(offered, ((TextView) pop.findViewById(R.id.sereo_concrol_select_text)).getText().toString());
        return pop.findViewById(R.id.sereo_concrol_select);
    }

    /** A station on the phone's player, moved to the connected box from the player's popup. */
    private void stationOnTheBox() throws Exception {
        main = StereoRig.connected();
        RadioData radio = new RadioData();
        radio.id = "101";
        radio.name = "城市之声";
        radio.url = url = "http://" + StandIns.server().getHost() + "/live/101.mp3";
        ActivityNavigator.startPlayActivity(app, RadioListData.createListData(radio), 0, null);
        play = Robolectric.buildActivity(NewPlayActivity.class, shadowOf(app).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        StereoRig.waitFor(() -> play.findViewById(R.id.sterocontrlBtn).getVisibility() == View.VISIBLE);
        // Only a PLAY sent after this point counts.
        int asked = box.commands.size();
        popupSwitch("使用音箱播放").performClick();
        StereoRig.waitFor(() -> box.commands.lastIndexOf("PLAY") >= asked && "play".equals(box.getStatus()));
        assertEquals(url, box.getPlayUrl());
    }

    @Test
    public void playMovesFromThePhoneToTheBoxAndBack() throws Exception {
        stationOnTheBox();
        // While the box plays, the phone's player stays stopped.
        assertEquals(PlayManager.STATE_STOPPED, PlayManager.getInstance().getPlayState());
        popupSwitch("使用手机播放").performClick();
        // The mode flips at the click, before the box or the phone have changed state.
        assertEquals(false, StereoManager.getInstance(app).isStereoMode());
        StereoRig.waitFor(() -> "pause".equals(box.getStatus()) && PlayManager.getInstance().getPlayState() == PlayManager.STATE_PLAYING);
        // The label read from the newest popup now offers the box again.
        assertEquals("使用音箱播放", ((TextView) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.sereo_concrol_select_text)).getText().toString());
    }

    @Test
    public void theSpeakerRowPausesAndResumesTheBoxAndTheVolumeKeysSetItsVolume() throws Exception {
        stationOnTheBox();
        int volume = box.getVolume();
        play.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Each volume key moves the box by one step.
        StereoRig.waitFor(() -> box.getVolume() == volume + 1);
        play.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        StereoRig.waitFor(() -> box.getVolume() == volume);

        // "暂停" on the row means the box is playing. After the pause it reads "播放".
        View pause = StereoRig.row(main, "已连接").findViewById(R.id.stereo_stereo_play);
        assertEquals("暂停", ((TextView) pause).getText().toString());
        pause.performClick();
        StereoRig.waitFor(() -> "pause".equals(box.getStatus()));
        // The row is looked up again each time, because it is laid out afresh and the earlier view
        // may no longer be the one shown.
        StereoRig.waitFor(() -> "播放".equals(((TextView) StereoRig.row(main, "已连接").findViewById(R.id.stereo_stereo_play)).getText().toString()));
        StereoRig.row(main, "已连接").findViewById(R.id.stereo_stereo_play).performClick();
        StereoRig.waitFor(() -> "play".equals(box.getStatus()));
        // Resuming keeps the same station.
        assertEquals(url, box.getPlayUrl());
    }
}
