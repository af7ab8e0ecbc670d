/*
 * Robolectric tests for the five pages in the main screen's view pager: recommend, live, category,
 * special and ranking. The tests check pages by the text their views show rather than by their
 * data. `texts` lays a page out on a very tall screen and joins every visible `TextView` text with
 * '|'. `tap` clicks the nearest clickable holder of a text, and `waitFor` keeps the main looper
 * running while background replies arrive. Tests that edit the server's shared catalogue JSON undo
 * the edit in `finally` so later tests see the original.
 */
package InternetRadio.all.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.FindLiveLayout;
import InternetRadio.all.FindRecommLayout;
import InternetRadio.all.NewPlayActivity;
import InternetRadio.all.PullDownListLayout;
import InternetRadio.all.R;
import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.StandIns;
import InternetRadio.all.lib.CustomViewpager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.PlayManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import contentserver.ContentServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {

    private static boolean waitFor(Callable<Boolean> shown) throws Exception {
        // Gives up after 15 seconds. Each round idles the main looper so posted callbacks run,
        // checks the condition, then sleeps 50 ms to let background threads progress; it returns
        // false on timeout.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (shown.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static PullDownListLayout page(Activity activity, int index) {
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.viewpager);
        // Indexes 0 to 4 map to recommend, live, category, special and ranking. The result is null
        // when no pager child is of the wanted class.
        Class<?>[] kinds = {FindRecommLayout.class, FindLiveLayout.class, InternetRadio.all.FindCategoryLayout.class,
                InternetRadio.all.FindSpecialLayout.class, InternetRadio.all.FindRankingLayout.class};
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (kinds[index].isInstance(pager.getChildAt(i))) {
                return (PullDownListLayout) pager.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts the page shows, laid out on a tall screen. */
    private static String texts(View page) {
        // The 40000-pixel height lets list rows far below a phone screen be created and laid out,
        // so their texts are collected.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 40000);
        StringBuilder sb = new StringBuilder();
        collect(page, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A hidden or gone view ends the walk for its whole subtree, so hidden texts never count.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            // The '|' after each text marks its end, so a check for "更多专辑|" cannot match a longer
            // text that only begins with those words.
            sb.append(((TextView) v).getText()).append('|');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /**
     * Depth-first, returning the first view whose whole text matches; visibility is not checked
     * here.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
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

    /** Taps the clickable view that holds the text. */
    private static void tap(View page, String text) {
        // Called for its layout side effect, so the rows holding the text exist before the search.
        texts(page);
        View v = withText(page, text);
        // Climbs from the text to its first clickable ancestor; if no view holds the text, `v` is
        // null and this throws.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static Activity start() throws Exception {
        StandIns.server();
        return Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
    }

    @Test
    public void recommendShowsTheFeedLoadsTheNextPageAtTheEndAndStops() throws Exception {
        ContentServer server = StandIns.server();
        Activity activity = start();
        final PullDownListLayout recommend = page(activity, 0);
        assertTrue(waitFor(() -> texts(recommend).contains("三国演义评书|")));
        String first = texts(recommend);
        // The first page shows both feed sections and the loading footer, but not the second
        // page's "更多专辑".
        assertTrue(first, first.contains("城市之声|") && first.contains("热门专辑|") && first.contains("正在加载更多|"));
        assertFalse(first.contains("更多专辑|"));

        // A tap on the loading footer requests the next page. The first page's rows stay, and the
        // footer later changes to the no-more text.
        tap(recommend, "正在加载更多");
        assertTrue(waitFor(() -> texts(recommend).contains("更多专辑|")));
        assertTrue(texts(recommend).contains("热门专辑|"));
        assertTrue(waitFor(() -> texts(recommend).contains("没有更多了|")));

        // A tap on the no-more footer must send no request: the action count stays the same after
        // a pause and a looper idle.
        int asked = server.actions.size();
        tap(recommend, "没有更多了");
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(asked, server.actions.size());
    }

    @Test
    public void eachPageShowsItsCatalogueAndPullDownReloads() throws Exception {
        ContentServer server = StandIns.server();
        Activity activity = start();
        // Each row lists the texts one page must show, in the same index order `page` uses.
        String[][] shown = {{"广告", "人气主播"}, {"推荐节目", "早间新闻", "北京", "新闻"}, {"精品专辑", "流行音乐周刊"},
                {"评书专题：三国演义", "音乐专题：流行音乐周刊"}, {"专辑热播榜", "主播人气榜", "流行音乐周刊", "王芳"}};
        for (int i = 0; i < shown.length; i++) {
            final PullDownListLayout page = page(activity, i);
            final String[] want = shown[i];
            assertTrue("page " + i + ": " + texts(page), waitFor(() -> {
                String t = texts(page);
                for (String w : want) {
                    if (!t.contains(w + "|")) {
                        return false;
                    }
                }
                return true;
            }));
        }
        int asked = server.actions.size();
        // Pulling down on the ranking page must request `getRecommendTriple` again after this
        // point.
        page(activity, 4).onRefresh();
        assertTrue(waitFor(() -> server.actions.lastIndexOf("getRecommendTriple") >= asked));
    }

    @Test
    public void rankingNumbersItsRowsInOrder() throws Exception {
        Activity activity = start();
        final PullDownListLayout ranking = page(activity, 4);
        assertTrue(waitFor(() -> texts(ranking).contains("专辑热播榜|")));
        String t = texts(ranking);
        // Each row's rank number comes just before its name, counting 1, 2, 3 in list order.
        assertTrue(t, t.contains("1|流行音乐周刊|") && t.contains("2|三国演义评书|") && t.contains("3|新闻早知道|"));
    }

    @Test
    public void theCarouselMovesOnAndATapOpensWhatTheRowNames() throws Exception {
        Activity activity = start();
        final PullDownListLayout recommend = page(activity, 0);
        assertTrue(waitFor(() -> texts(recommend).contains("流行音乐周刊|")));
        // Slides kept from an earlier run show first; the server's reply builds a new carousel.
        assertTrue(waitFor(() -> {
            // Looked up each round because the server's reply replaces the carousel. A round
            // passes only if the carousel is still the same view after one slide interval plus 100
            // ms and moved exactly one item.
            CustomViewpager carousel = (CustomViewpager) recommend.findViewById(R.id.viewpager);
            int before = carousel.getCurrentItem();
            ShadowLooper.idleMainLooper(CustomViewpager.SLIDE_INTERVAL + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return carousel == recommend.findViewById(R.id.viewpager) && carousel.getCurrentItem() == before + 1;
        }));

        // The row opens a screen whose extras contain the album id a2.
        tap(recommend, "流行音乐周刊");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertTrue(String.valueOf(opened.getExtras()), String.valueOf(opened.getExtras()).contains("a2"));
    }

    @Test
    public void anAdRowWithoutContentsShowsNothingAndTheOtherRowsStay() throws Exception {
        JSONArray flow = StandIns.server().catalogue.getJSONObject("find").getJSONArray("flow");
        // Under the "热门专辑" title: a flow ad row (type 30) with no content entries; the catalogue is shared.
        flow.add(8, JSON.parse("{\"type\": 30, \"contents\": []}"));
        try {
            Activity activity = start();
            final PullDownListLayout recommend = page(activity, 0);
            assertTrue(waitFor(() -> texts(recommend).contains("精选节目|")));
            String t = texts(recommend);
            // The title's empty text, then the first album: the ad row shows nothing.
            assertTrue(t, t.contains("城市之声|") && t.contains("热门专辑||三国演义评书|") && t.contains("人气主播|"));
        } finally {
            flow.remove(8);
        }
    }

    @Test
    public void aSlideOfAPastProgramPlaysItsRecording() throws Exception {
        ContentServer server = StandIns.server();
        JSONArray slides = server.catalogue.getJSONObject("find").getJSONObject("slides").getJSONArray("home");
        // A new first slide carries a type 3 program that has a playback address and a non-zero
        // back date. A tap on it should therefore play the recording, and the test expects that
        // address with the server's host in place of {host}.
        slides.add(0, JSON.parse("{\"pic_url\": \"\", \"hint_text\": \"早间新闻回听\", \"action\": [{\"event\": \"click\","
                + " \"do\": \"program_details\", \"program_details\": {\"type\": 3, \"id\": \"p11\", \"name\": \"早间新闻\","
                + " \"start_time\": \"06:00\", \"end_time\": \"09:00\", \"back_date\": \"20261201\","
                + " \"playback_url\": \"http://{host}/aod/p11.mp3\", \"radio\": {\"ref\": \"radios/101\"}}}]}"));
        try {
            Activity activity = start();
            final PullDownListLayout recommend = page(activity, 0);
            final ArrayList<View> slide = new ArrayList<View>();
            // The first slide: the one showing when the server's carousel comes.
            assertTrue(waitFor(() -> {
                // Matches the slide by its content description, which holds the hint text.
                recommend.findViewsWithText(slide, "早间新闻回听", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                return !slide.isEmpty();
            }));
            slide.get(0).performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The play screen is built from the recorded intent and given window focus; the test
            // then waits for `PlayManager` to report the recording's address. `stop` keeps
            // playback from running into later tests.
            Robolectric.buildActivity(NewPlayActivity.class, opened).setup().windowFocusChanged(true);
            PlayManager pm = PlayManager.getInstance();
            String recording = "http://" + server.getHost() + "/aod/p11.mp3";
            boolean played = StandIns.await(() -> recording.equals(pm.getPlayUrl()));
            assertTrue(pm.getPlayUrl(), played);
            pm.stop();
        } finally {
            slides.remove(0);
        }
    }

    @Test
    public void aFailedLoadShowsTheFailViewAndATapRetries() throws Exception {
        StandIns.server();
        // Points the server setting at a local address and reloads the server list, so the live
        // page's load fails and shows its fail view.
        System.setProperty(AppServerUtils.SETTING_KEY, "127.0.0.1:1");
        AppServerUtils.getInstance().loadServerList();
        Activity activity = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        final PullDownListLayout live = page(activity, 1);
        final View fail = live.findViewById(R.id.custom_load_fail_button);
        assertTrue(waitFor(() -> fail.getVisibility() == View.VISIBLE));

        // After `StandIns.server()` runs again, a tap on the fail view retries. The live page then
        // shows its program and the fail view is gone.
        StandIns.server();
        fail.performClick();
        assertTrue(waitFor(() -> texts(live).contains("早间新闻|")));
        assertEquals(View.GONE, fail.getVisibility());
    }
}
