package InternetRadio.all.album;

import static InternetRadio.all.album.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.R;
import InternetRadio.all.SecSpecialListActivity;
import InternetRadio.all.StandIns;

import android.content.Intent;
import android.widget.ListView;

import cn.soltetro.protocol.CategorySpecial;
import cn.soltetro.utils.ActivityNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Special and topic lists opened by id through the app's navigator.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicListTest {

    /**
     * Opens the page the way the app does, then builds the activity from the intent that was
     * started.
     */
    static ListView open(String id) throws Exception {
        // Called for its effect only; the return value is not needed.
        StandIns.server();
        CategorySpecial topic = new CategorySpecial();
        topic.id = id;
        topic.name = "专题";
        ActivityNavigator.openGeneralData(RuntimeEnvironment.getApplication(), topic);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SecSpecialListActivity act = Robolectric.buildActivity(SecSpecialListActivity.class, started).setup().get();
        ListView list = act.findViewById(R.id.mListView);
        // The list fills from a worker-thread reply; this waits until it shows a row.
        await(() -> rows(list) > 0);
        return list;
    }

    @Test
    public void aSpecialShowsItsAlbumsThenItsRecommendations() throws Exception {
        ListView list = open("s1");
        // Special s1 shows its two albums first, then one recommendation, in that order.
        assertEquals(3, rows(list));
        // The trailing "|" requires the whole text of a view, not just a prefix.
        assertTrue(texts(row(list, 0)).contains("三国演义评书|"));
        assertTrue(texts(row(list, 1)).contains("水浒传全集|"));
        assertTrue(texts(row(list, 2)).contains("新闻早知道|"));
    }

    @Test
    public void anotherTopicShowsItsAlbumsAlone() throws Exception {
        ListView list = open("s2");
        assertEquals(1, rows(list));
        assertTrue(texts(row(list, 0)).contains("流行音乐周刊|"));
    }

    @Test
    public void aSpecialWithoutRecommendationsShowsItsAlbums() throws Exception {
        ListView list = open("s3");
        assertEquals(1, rows(list));
        assertTrue(texts(row(list, 0)).contains("新闻早知道|"));
    }
}
