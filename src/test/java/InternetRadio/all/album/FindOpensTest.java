package InternetRadio.all.album;

import static InternetRadio.all.album.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.AlbumInfoActivity;
import InternetRadio.all.DJDetailsActivity;
import InternetRadio.all.FindLiveLayout;
import InternetRadio.all.FindRankingLayout;
import InternetRadio.all.FindRecommLayout;
import InternetRadio.all.FindSpecialLayout;
import InternetRadio.all.R;
import InternetRadio.all.SecRankingActivity;
import InternetRadio.all.SecRecommendActivity;
import InternetRadio.all.SecSpecialListActivity;
import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.StandIns;
import InternetRadio.all.lib.PullDownListView;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import contentserver.ContentServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.soltetro.utils.ClickGuard;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** An album, a DJ, a topic, a type and a ranking tapped in the Find tab open their pages. */
@RunWith(RobolectricTestRunner.class)
public class FindOpensTest {

    /**
     * Returns the pager child of that class, or null if no child is one.
     */
    static View page(Activity main, Class<?> kind) {
        ViewGroup pager = main.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (kind.isInstance(pager.getChildAt(i))) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** The last shown view with the text (a DJ's row comes after the albums that name it). */
    static View withText(View v, String text) {
        // Only shown views count, so hidden copies of the text are skipped.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // Children are searched last to first, so the last match wins. For a view that is not a
        // group, i starts at -1 and the loop is skipped.
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lays the page out tall, waits for the text and taps the clickable view holding it; the screen it opens. */
    static Intent tap(View page, String text) throws Exception {
        await(() -> {
            // The layout runs again on every poll so rows far down are created as data arrive; a
            // 40000-pixel height keeps them all inside the page.
            page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
            page.layout(0, 0, 1080, 40000);
            return withText(page, text) != null;
        });
        View v = withText(page, text);
        // Walks up to the first clickable ancestor, since the text view itself often takes no tap.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void anAlbumAndADjTappedInRecommendOpenTheirPages() throws Exception {
        ContentServer server = StandIns.server();
        // The normal handler is kept so the held version can delegate to it and later put it back.
        ContentServer.Action details = server.handler("getAlbumDetails");
        CountDownLatch held = new CountDownLatch(1);
        // Holds the album-details reply for up to 5 seconds so the loading row can be seen before
        // the data arrive.
        server.on("getAlbumDetails", p -> {
            try {
                held.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            return details.reply(p);
        });
        Activity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        View recommend = page(main, FindRecommLayout.class);
        AlbumInfoActivity album = Robolectric.buildActivity(AlbumInfoActivity.class, tap(recommend, "新闻早知道")).setup().get();
        ListView chapters = album.findViewById(R.id.listView);
        await(() -> laidOut(chapters).contains("正在加载...|"));
        assertTrue(laidOut(chapters).contains("正在加载...|"));
        // The normal handler goes back in before the release, so later requests are answered at
        // once.
        server.on("getAlbumDetails", details);
        held.countDown();
        await(() -> laidOut(chapters).contains("12月11日|"));
        assertEquals("12月11日", AlbumPageTest.chapter(chapters, 1));

        // The DJ's name also appears in album rows above; withText takes the last match, the DJ's
        // own row.
        DJDetailsActivity dj = DjPageTest.open(tap(recommend, "王芳"));
        ListView albums = dj.findViewById(R.id.listView);
        assertTrue(DjPageTest.album(albums, 0).contains("流行音乐周刊|"));
    }

    @Test
    public void aTopicTappedInSpecialsOpensItsList() throws Exception {
        StandIns.server();
        Activity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        Intent opened = tap(page(main, FindSpecialLayout.class), "评书专题：三国演义");
        SecSpecialListActivity topic = Robolectric.buildActivity(SecSpecialListActivity.class, opened).setup().get();
        ListView list = topic.findViewById(R.id.mListView);
        await(() -> rows(list) > 2);
        assertTrue(texts(row(list, 1)).contains("水浒传全集|"));
    }

    /** Every row's texts. */
    static String allRows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(texts(row(list, i)));
        }
        return sb.toString();
    }

    @Test
    public void aTypeTappedInLiveListsItsStations() throws Exception {
        StandIns.server();
        Activity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        Intent opened = tap(page(main, FindLiveLayout.class), "音乐");
        assertEquals(SecRecommendActivity.class.getName(), opened.getComponent().getClassName());
        SecRecommendActivity type = Robolectric.buildActivity(SecRecommendActivity.class, opened).setup().get();
        // The rows live in PullDownListView's listView field.
        ListView list = ((PullDownListView) type.findViewById(R.id.sec_pull_down)).listView;
        await(() -> rows(list) > 0);
        assertEquals("音乐", text(type.getWindow().getDecorView(), R.id.sec_title_tv));
        assertEquals(1, rows(list));
        assertTrue(allRows(list), allRows(list).contains("音乐广播|"));
    }

    /** ClickGuard keeps the time of the last tap across tests, whose clocks start anew: a later test's tap must not seem to follow it. */
    @After
    public void forgetTheLastTap() throws Exception {
        Field last = ClickGuard.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Zero puts the last tap before any time the next test's clock can show.
        last.setLong(null, 0);
    }

    @Test
    public void aRankingTitleTappedInRankingsOpensItsRanking() throws Exception {
        StandIns.server();
        Activity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // a title row takes no tap in the app's first half second
        Intent opened = tap(page(main, FindRankingLayout.class), "专辑热播榜");
        assertEquals(SecRankingActivity.class.getName(), opened.getComponent().getClassName());
        SecRankingActivity ranking = Robolectric.buildActivity(SecRankingActivity.class, opened).setup().get();
        ListView list = ((PullDownListView) ranking.findViewById(R.id.sec_pull_down)).listView;
        await(() -> rows(list) > 0);
        assertEquals("专辑热播榜", text(ranking.getWindow().getDecorView(), R.id.sec_title_tv));
        // In a ranking row the rank number comes before the title.
        assertTrue(allRows(list), allRows(list).contains("1|流行音乐周刊|"));
    }
}
