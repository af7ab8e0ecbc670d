package cn.soltetro.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import InternetRadio.all.StandIns;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.soltetro.utils.AppServerUtils;
import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseProtocolPageTest {

    private final List<Message> messages = new ArrayList<Message>();
    private final List<Integer> confsHeard = new ArrayList<Integer>();
    private GetConfPage page;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the Message is recycled once handleMessage returns.
            messages.add(Message.obtain(msg));
            // Recording the size when the handler runs proves the data was set before the handler
            // heard of it.
            confsHeard.add(page.datas.size());
        }
    };

    @Test
    public void aReplyIsSetBeforeTheHandlerHearsAndTheSameReplyAgainComesFromTheCacheAsNotChanged() throws Exception {
        ContentServer server = StandIns.server();
        page = new GetConfPage(handler);
        page.refresh(null);
        assertTrue(StandIns.await(() -> messages.size() == 1));
        assertEquals(GetConfPage.MSG_WHAT_OK, messages.get(0).what);
        assertEquals(1, (int) confsHeard.get(0));
        assertEquals("http://" + server.getHost() + "/feedback", page.datas.get(0).discussurl);

        page.refresh(null);
        assertTrue(StandIns.await(() -> messages.size() == 2));
        assertEquals(GetConfPage.MSG_WHAT_DATA_NOT_CHANGE, messages.get(1).what);
        // A new page with no handler already holds the cached reply, so the second refresh found
        // it unchanged.
        assertEquals(page.datas.get(0).discussurl, new GetConfPage(null).datas.get(0).discussurl);
    }

    @Test
    public void anUnreachableServerIsAFailureAndANullHandlerHearsNothing() throws Exception {
        StandIns.server();
        // Port 1 on loopback is not expected to accept, so every request fails to connect.
        System.setProperty(AppServerUtils.SETTING_KEY, "127.0.0.1:1");
        AppServerUtils.getInstance().loadServerList();
        try {
            page = new GetConfPage(handler);
            page.refresh(null);
            assertTrue(StandIns.await(() -> messages.size() == 1));
            assertEquals(GetConfPage.MSG_WHAT_FAIL, messages.get(0).what);
            assertEquals(BaseProtocolPage.ERROR_NO_NETWORK, messages.get(0).arg1);
            assertEquals(0, (int) confsHeard.get(0));
        } finally {
            StandIns.server();
        }
        // Without a handler the protocol still fills its list. The test waits on mList because
        // nothing is sent to a listener.
        final MainTabTextProtocol silent = new MainTabTextProtocol();
        silent.refresh("");
        assertTrue(StandIns.await(() -> silent.mList != null));
        assertEquals("直播", silent.getTabText(1));
    }
}
