package InternetRadio.all.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.R;
import InternetRadio.all.SearchActivity;
import InternetRadio.all.SearchFragment_Child;
import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.StandIns;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.ObjectFileUtils;
import cn.soltetro.utils.StoragePaths;

import com.iflytek.cloud.SpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        StandIns.server();
    }

    @Test
    public void mainSearchButtonOpensHubWhoseHotWordSearches() throws Exception {
        Activity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        main.findViewById(R.id.title_right_img_1).performClick();
        Intent next = nextStarted();
        assertEquals(SearchFragment_Child.class.getName(), next.getComponent().getClassName());
        Activity hub = Robolectric.buildActivity(SearchFragment_Child.class, next).setup().get();
        View root = hub.getWindow().getDecorView();
        // Hot words load after setup, so the test waits until both entries are on screen.
        waitFor(() -> texts(root).contains("三国") && texts(root).contains("三国演义评书"));
        assertTrue(texts(root).contains("热门搜索"));
        find(root, "三国").performClick();
        assertEquals("三国", searchStarted());
        // The newest search is saved first in the history.
        assertEquals("三国", history().get(0));
    }

    @Test
    public void keywordShowsHitsOfEachTypeInItsTabAndATapOpensIt() throws Exception {
        Activity search = openResults("评书");
        ViewGroup pager = (ViewGroup) search.findViewById(R.id.mpager);
        String[] hits = {"故事广播", "三国演义评书", "第一回 桃园结义", "评书艺人", "评书爱好者"};
        for (String hit : hits) {
            List<View> pages = pagesWith(pager, hit);
            // Each hit shows on one or two pages, never on none or on more.
            assertTrue(hit, pages.size() == 2 || pages.size() == 1);
        }
        waitFor(() -> texts(pager).contains("电台(1个)"));
        assertEquals(10, ((SearchActivity) search).mergedResults.size());
        // Uses the last page that shows the album when more than one does.
        clickable(find(pagesWith(pager, "三国演义评书").get(pagesWith(pager, "三国演义评书").size() - 1), "三国演义评书")).performClick();
        assertEquals("InternetRadio.all.AlbumInfoActivity", nextStarted().getComponent().getClassName());
    }

    @Test
    public void aCommunityFoundOpensItsPage() throws Exception {
        List<View> pages = pagesWith((ViewGroup) openResults("评书").findViewById(R.id.mpager), "评书爱好者");
        clickable(find(pages.get(pages.size() - 1), "评书爱好者")).performClick();
        String page = StandIns.webPage(nextStarted());
        assertTrue(page, page.contains("<title>评书爱好者</title>") && page.contains("桃园结义这一回讲得真好"));
    }

    @Test
    public void keywordThatMatchesNothingShowsEmptyPages() throws Exception {
        SearchActivity search = openResults("没有这个词");
        ViewGroup pager = (ViewGroup) search.findViewById(R.id.mpager);
        // No results: all 6 pages exist and each shows its failLayout.
        waitFor(() -> pager.getChildCount() == 6 && failPages(pager) == 6);
        assertTrue(search.mergedResults.isEmpty());
    }

    @Test
    public void keyboardSearchMergesTypedBlocksAndMoreOpensTheTab() throws Exception {
        SearchActivity search = openResults("评书");
        EditText box = (EditText) search.findViewById(R.id.search_edit);
        box.setText("第");
        // Runs the search as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> search.mergedResults.size() == 5);
        List<GeneralBaseData> merged = search.mergedResults;
        // The merged list starts with a type-19 block and ends with a type 25 entry.
        assertEquals(19, merged.get(0).type);
        assertEquals("第一回 桃园结义", merged.get(1).name);
        assertEquals(25, merged.get(4).type);
        assertEquals("第", history().get(0));
        ViewPager pager = (ViewPager) search.findViewById(R.id.mpager);
        waitFor(() -> pagesWith(pager, "内容(5个)").size() == 1);
        clickable(find(pagesWith(pager, "内容(5个)").get(0), "内容")).performClick();
        // The "内容(5个)" header's link switches the pager to page 3.
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void historyIsSavedListedDeletedAndCleared() throws Exception {
        Activity hub = Robolectric.buildActivity(SearchFragment_Child.class).setup().get();
        View popup = openHistory(hub);
        ((EditText) popup.findViewById(R.id.search_edit_pop)).setText("桃园");
        popup.findViewById(R.id.cancel_lay).performClick();
        assertEquals("桃园", searchStarted());
        popup = openHistory(hub);
        ((EditText) popup.findViewById(R.id.search_edit_pop)).setText("路况");
        popup.findViewById(R.id.cancel_lay).performClick();
        popup = openHistory(hub);
        List<String> rows = texts(popup);
        // texts() keeps on-screen order, so the later search "路况" is listed above "桃园".
        assertTrue(rows.indexOf("路况") < rows.indexOf("桃园"));
        ((View) find(popup, "路况").getParent()).findViewById(R.id.icon).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(texts(popup).contains("路况"));
        assertFalse(history().contains("路况"));
        clickable(find(popup, hub.getString(R.string.clear_his))).performClick();
        // Clearing asks for confirmation first, so the dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(history().isEmpty());
        assertFalse(texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).contains("桃园"));
    }

    @Test
    public void historyKeepsTheTwentyMostRecentWithoutRepeats() throws Exception {
        SearchFragment_Child hub = Robolectric.buildActivity(SearchFragment_Child.class).setup().get();
        // With 25 words saved, the list keeps 词24 down to 词5 (20 entries). Saving 词10 again moves
        // it to the front without duplicating it, so 词24 is second and 词5 stays last.
        for (int i = 0; i < 25; i++) {
            hub.saveHistory("词" + i);
        }
        hub.saveHistory("词10");
        List<String> saved = history();
        assertEquals(20, saved.size());
        assertEquals("词10", saved.get(0));
        assertEquals("词24", saved.get(1));
        assertEquals("词5", saved.get(19));
        assertEquals(1, saved.stream().filter("词10"::equals).count());
    }

    @Test
    public void hubVoiceResultIsConfirmedAndSearchedAndSilenceOffersRetry() throws Exception {
        Activity hub = Robolectric.buildActivity(SearchFragment_Child.class).setup().get();
        // With no speech, recognition ends in "无法识别" and offers "重试".
        SpeechRecognizer.setStandInSpeech(null);
        hub.findViewById(R.id.voiceImage).performClick();
        // Five seconds of looper time let the recognizer give up on silence.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View voice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("无法识别", ((TextView) voice.findViewById(R.id.title)).getText().toString());
        assertEquals("重试", ((TextView) voice.findViewById(R.id.yesBtn)).getText().toString());
        SpeechRecognizer.setStandInSpeech("评书");
        voice.findViewById(R.id.yesBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("你想搜索的是\"评书\"吗？", ((TextView) voice.findViewById(R.id.title)).getText().toString());
        voice.findViewById(R.id.yesBtn).performClick();
        assertEquals("评书", searchStarted());
    }

    @Test
    public void backWhileTheVoicePopupListensPutsNothingInTheSearchBox() throws Exception {
        SearchActivity search = openResults("评书");
        SpeechRecognizer.setStandInSpeech("新闻早知道");
        search.findViewById(R.id.voiceImage).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
        // A full back press, down then up, closes the popup while it is still listening.
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", ((EditText) search.findViewById(R.id.search_edit)).getText().toString());
    }

    @Test
    public void resultsVoiceSearchSearchesWhatWasHeard() throws Exception {
        SearchActivity search = openResults("评书");
        SpeechRecognizer.setStandInSpeech("新闻早知道");
        search.findViewById(R.id.voiceImage).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View voice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        voice.findViewById(R.id.yesBtn).performClick();
        waitFor(() -> search.mergedResults.size() == 4);
        assertEquals("新闻早知道", search.mergedResults.get(1).name);
        assertEquals("新闻早知道", history().get(0));
    }

    /**
     * Opens results for `kwd` and returns once all 6 pages exist and the search has ended, either
     * with merged results or with every page showing failure.
     */
    private static SearchActivity openResults(String kwd) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("kwd", kwd);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        waitFor(() -> ((ViewGroup) search.findViewById(R.id.mpager)).getChildCount() == 6
                && (!search.mergedResults.isEmpty() || failPages((ViewGroup) search.findViewById(R.id.mpager)) == 6));
        return search;
    }

    private static View openHistory(Activity hub) {
        hub.findViewById(R.id.search_edit).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Every page must contain failLayout, or findViewById returns null here.
     */
    private static int failPages(ViewGroup pager) {
        int n = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            n += pager.getChildAt(i).findViewById(R.id.failLayout).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    private static List<View> pagesWith(ViewGroup pager, String text) {
        List<View> pages = new ArrayList<View>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (texts(pager.getChildAt(i)).contains(text)) {
                pages.add(pager.getChildAt(i));
            }
        }
        return pages;
    }

    @SuppressWarnings("unchecked")
    private static List<String> history() {
        // A missing history file reads as an empty list.
        Object saved = ObjectFileUtils.readObjectFromFile(StoragePaths.getDataPath() + "searchHistory.dat");
        return saved == null ? new ArrayList<String>() : (List<String>) saved;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Fails unless the next started activity is SearchActivity, and returns its "kwd".
     */
    private static String searchStarted() {
        Intent next = nextStarted();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("kwd");
    }

    /**
     * Climbs to the nearest ancestor with a click listener. Some ancestor must have one.
     */
    private static View clickable(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Exact text match among shown TextViews only, depth-first, or null when none matches. This is
     * unlike shows(), which matches substrings.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Shown texts in depth-first order, which is their on-screen order. Hidden views and their
     * children are skipped.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Fails with "timed out" when StandIns.await gives up.
        assertTrue("timed out", StandIns.await(done));
    }
}
