package InternetRadio.all.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.AlbumInfoActivity;
import InternetRadio.all.FindRecommLayout;
import InternetRadio.all.NewPlayActivity;
import InternetRadio.all.R;
import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.StandIns;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soltetro.utils.PlayManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

/** HLS stations and chapters, the progress and seeking of chapters, and the play screen's picture pages, played from the Find tab. */
@RunWith(RobolectricTestRunner.class)
public class PlayEngineTest {

    private final AtomicInteger pcm = new AtomicInteger();
    /** Counts the PCM bytes written to the speaker that are not silence. */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        // One non-zero byte counts the whole buffer, and an all-zero buffer counts nothing. For
        // example, a 4096-byte buffer with a single non-zero byte adds 4096.
        for (byte b : data) {
            if (b != 0) {
                pcm.addAndGet(data.length);
                return;
            }
        }
    };
    private final PlayManager pm = PlayManager.getInstance();
    private Activity main;

    @Before
    public void openMainScreen() throws Exception {
        StandIns.server();
        // Registered before the main screen so no early write is missed, and removed in stop.
        ShadowAudioTrack.addAudioDataListener(speaker);
        main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
    }

    @After
    public void stop() {
        pm.stop();
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    /** The first shown view whose text ends with text (feed titles may carry a "[style]" mark first). */
    private static View withText(View v, String text) {
        // isShown also requires every ancestor to be visible, so text on a hidden page is skipped.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().endsWith(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view showing text in the recommendation feed (laid out tall); the screen it opens. */
    private Intent tapInFind(String text) throws Exception {
        ViewGroup pager = main.findViewById(R.id.viewpager);
        View page = null;
        // No break: if several children are FindRecommLayout, the last one is used.
        for (int i = 0; i < pager.getChildCount(); i++) {
            page = pager.getChildAt(i) instanceof FindRecommLayout ? pager.getChildAt(i) : page;
        }
        View feed = page;
        assertTrue(StandIns.await(() -> {
            // Measured and laid out again on every poll at 1080 by 40000, so rows that arrive late
            // are laid out too, not just one screenful.
            feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
            feed.layout(0, 0, 1080, 40000);
            return withText(feed, text) != null;
        }));
        View v = withText(feed, text);
        // Climbs from the text to the nearest clickable ancestor, which holds the tap handler.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Read from the application's shadow, which records starts made from any context.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static NewPlayActivity player(Intent intent) {
        assertEquals(NewPlayActivity.class.getName(), intent.getComponent().getClassName());
        // Window focus is given as well; the playing checks are made only after it.
        return Robolectric.buildActivity(NewPlayActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    /** Opens the album from the Find tab and taps the chapter on its page: the player screen. */
    private NewPlayActivity chapter(String album, String chapter) throws Exception {
        AlbumInfoActivity page = Robolectric.buildActivity(AlbumInfoActivity.class, tapInFind(album)).setup().get();
        ListView list = page.findViewById(R.id.listView);
        View[] row = new View[1];
        // The adapter fills in later, so each poll searches again and keeps the found row for the
        // click.
        assertTrue(StandIns.await(() -> (row[0] = row(list, chapter)) != null));
        row[0].performClick();
        return player(shadowOf(page).getNextStartedActivity());
    }

    private static View row(ListView list, String chapter) {
        // Positions up to and including getHeaderViewsCount() are skipped.
        for (int i = list.getHeaderViewsCount() + 1; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.item_title);
            if (title != null && chapter.equals(title.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private boolean playing(String id) {
        // A match needs the current item's id and state 4.
        return pm.getCurPlayData() != null && id.equals(pm.getCurPlayData().id) && pm.getPlayState() == 4;
    }

    @Test
    public void anHlsStationAndAnHlsChapterAreHeard() throws Exception {
        NewPlayActivity station = player(tapInFind("经济之声"));
        assertTrue(StandIns.await(() -> playing("103") && pcm.get() > 0));
        station.findViewById(R.id.iv_third).performClick();
        assertTrue(pm.isPaused());
        // Reset after the pause so the next wait counts only sound from the chapter.
        pcm.set(0);

        chapter("新闻早知道", "12月11日");
        assertTrue(StandIns.await(() -> playing("c32") && pcm.get() > 0));
    }

    @Test
    public void aChaptersSeekBarAndTimesMoveAsItPlays() throws Exception {
        NewPlayActivity play = chapter("三国演义评书", "第一回 桃园结义");
        SeekBar bar = play.findViewById(R.id.sb_progress_indicator);
        TextView now = play.findViewById(R.id.current_time);
        TextView length = play.findViewById(R.id.tv_play_length);
        assertTrue(StandIns.await(() -> playing("c11")));
        // The progress and the current time must both move off zero.
        assertTrue(StandIns.await(() -> bar.getProgress() > 0 && !now.getText().toString().equals("00:00:00")));
        assertEquals("00:00:04", length.getText().toString());
    }

    @Test
    public void aChapterSeekedNearItsEndPlaysTheRestAndGoesOn() throws Exception {
        NewPlayActivity play = chapter("三国演义评书", "第一回 桃园结义");
        assertTrue(StandIns.await(() -> playing("c11")));
        SeekBar bar = play.findViewById(R.id.sb_progress_indicator);
        // Set near the end; onStopTrackingTouch is called by hand because setProgress does not
        // call it.
        bar.setProgress(75);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(StandIns.await(() -> "c12".equals(pm.getCurPlayData().id)));
        assertTrue(StandIns.await(() -> playing("c12")));
    }

    @Test
    public void aStationWithoutPlayPagePicturesShowsItsLogoThereAndATapOnItDoesNothing() throws Exception {
        View screen = player(tapInFind("故事广播")).getWindow().getDecorView();
        ImageSwitcher[] logo = new ImageSwitcher[1];
        assertTrue(StandIns.await(() -> {
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 800);
            ViewGroup pages = screen.findViewById(R.id.playviewpager);
            // Stays null until the pager has built a page; the picture view is the first child of
            // its first child.
            View page = pages == null || pages.getChildCount() == 0 ? null : ((ViewGroup) pages.getChildAt(0)).getChildAt(0);
            Drawable shown = page instanceof ImageSwitcher ? ((ImageView) ((ImageSwitcher) page).getCurrentView()).getDrawable() : null;
            // Only a bitmap decoded from a stream counts as the logo, so a placeholder drawable
            // does not end the wait.
            logo[0] = shown instanceof BitmapDrawable && shadowOf(((BitmapDrawable) shown).getBitmap()).getCreatedFromStream() != null
                    ? (ImageSwitcher) page : null;
            return logo[0] != null;
        }));
        // A down and an up at the same point make a tap, after which no activity may start.
        logo[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        logo[0].dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 100, 0));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
