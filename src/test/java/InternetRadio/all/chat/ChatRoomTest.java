package InternetRadio.all.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.ChatActivity;
import InternetRadio.all.NewPlayActivity;
import InternetRadio.all.R;
import InternetRadio.all.SelectCollectionRadioActivity;
import InternetRadio.all.StandIns;
import InternetRadio.all.bean.CollectionBean;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.thirdparty.LoginMode;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AppDatabaseHelper;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.UserManager;

import com.alibaba.fastjson.JSONArray;
import com.easemob.chat.EMChatManager;
import com.alibaba.fastjson.JSONObject;

import contentserver.ContentServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

    private ContentServer server;
    private RadioData radio;
    private ActivityController<ChatActivity> room;

    @Before
    public void setUp() throws Exception {
        server = StandIns.server();
        radio = new RadioData();
        // The catalogue is a fastjson object, while RadioData.parse takes an org.json one, hence
        // the round trip through text.
        radio.parse(new org.json.JSONObject(server.catalogue.getJSONArray("radios").getJSONObject(0).toJSONString()));
        RadioListData list = new RadioListData();
        list.mList.add(radio);
        // Makes the radio the current play list, at index 0.
        PlayManager.getInstance().updateList(0, list, 0);
        CommUtils.saveChatAccount("", "", "0", "0", "1");
    }

    /** Leaving the room clears its conversation. */
    @After
    public void leave() throws Exception {
        // Null when a test never entered the room.
        if (room != null) {
            room.pause().stop().destroy();
            // Leaving is expected to empty the room's local conversation. The wait keeps the next
            // test from seeing old messages.
            waitFor(() -> EMChatManager.getInstance().getConversation("room_r1").getMsgCount() == 0);
        }
    }

    private static void signIn() {
        UserInfoData user = new UserInfoData();
        user.user_id = "u1";
        user.nickname = "听众甲";
        user.sex = "male";
        UserManager.getInstance().setLoginState(true, LoginMode.QQ, user);
    }

    private ChatActivity enter() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("rd", radio);
        room = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        final ChatActivity chat = room.get();
        // At least three messages means the room's history has loaded.
        waitFor(() -> list(chat).getAdapter() != null && messages(list(chat)).getCount() >= 3);
        return chat;
    }

    /** The conversation's rows, without the pull-down list's header and footer. */
    private static ListAdapter messages(ListView list) {
        // Assumes the pull-down list wraps its adapter for header and footer.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.list);
    }

    /** The text of the row showing the message at position (oldest first). */
    private static CharSequence row(ListView list, int position) {
        View v = messages(list).getView(position, null, list);
        return ((TextView) v.findViewById(R.id.item_content)).getText();
    }

    /**
     * Idles before each look: a send's delivery is posted to the main looper, and one left pending
     * overlaps the next send's ordered broadcast ("Broadcast already finished" under Robolectric).
     */
    private static void waitFor(Callable<Boolean> shown) throws Exception {
        // Fails the test when the condition never shows within StandIns' wait.
        assertTrue(StandIns.await(shown));
    }

    private JSONArray log() {
        return server.catalogue.getJSONObject("chatRoomLogs").getJSONArray("room_r1");
    }

    private void send(ChatActivity chat, String text) throws Exception {
        final ListView list = list(chat);
        // Counting first lets the wait expect exactly one new row.
        final int before = messages(list).getCount();
        ((TextView) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        // Waits for both the row and the server log's last entry, so the send has reached the
        // server.
        waitFor(() -> messages(list).getCount() == before + 1
                && log().getJSONObject(log().size() - 1).getString("msg_info").equals(text));
    }

    @Test
    public void enteringShowsTheRoomsHistoryAndJoinsItsMembers() throws Exception {
        signIn();
        ChatActivity chat = enter();
        ListView list = list(chat);
        assertEquals("城市之声聊天室", ((TextView) chat.findViewById(R.id.sec_title_tv)).getText().toString());
        java.util.List<String> rows = new java.util.ArrayList<String>();
        for (int i = 0; i < messages(list).getCount(); i++) {
            rows.add(row(list, i).toString());
        }
        // Other messages may come before the history, so the check anchors on the first known one.
        // Two rows later comes the station share.
        int first = rows.indexOf("早上好，大家都在听吗？");
        assertTrue(first >= 0);
        assertEquals("分享了电台：城市之声（点击收听）", rows.get(first + 2));
        String account = CommUtils.getChatUsername();
        // The chat account name ends with the signed-in user's id.
        assertTrue(account.endsWith("_u1"));
        // Joining is recorded on the server asynchronously.
        waitFor(() -> server.catalogue.getJSONObject("chatRoomMembers").getJSONArray("room_r1").contains(account));
    }

    @Test
    public void thePlayersCommunityRowOpensTheStationsRoom() throws Exception {
        signIn();
        ActivityNavigator.startPlayActivity(RuntimeEnvironment.getApplication(), RadioListData.createListData(radio), 0, null);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<NewPlayActivity> player = Robolectric.buildActivity(NewPlayActivity.class, play).setup();
        player.windowFocusChanged(true);
        // The menu button opens and closes the menu: open it until the station's row shows.
        waitFor(() -> {
            // Each tap toggles the menu, so the loop taps again until the menu is open and the
            // station's row is visible.
            player.get().findViewById(R.id.iv_weibo_comment).performClick();
            android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return menu.isShowing() && menu.getContentView().findViewById(R.id.menu_incommunity).getVisibility() == View.VISIBLE;
        });
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_incommunity).performClick();
        Intent intent = shadowOf(player.get()).getNextStartedActivity();
        // Stops playback before the asserts, so a failure does not leave it running.
        PlayManager.getInstance().stop();
        // The intent carries the radio whose chat_room_id names the room.
        assertEquals("room_r1", ((RadioData) intent.getSerializableExtra("rd")).chat_room_id);
        room = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        waitFor(() -> list(room.get()).getAdapter() != null && messages(list(room.get())).getCount() >= 3);
    }

    @Test
    public void sentTextShowsInTheConversationAndReachesTheLog() throws Exception {
        signIn();
        ChatActivity chat = enter();
        send(chat, "今天几点有路况？");
        ListView list = list(chat);
        assertEquals("今天几点有路况？", row(list, messages(list).getCount() - 1).toString());
        JSONObject entry = log().getJSONObject(log().size() - 1);
        assertEquals(UserManager.getInstance().getNickName(), entry.getString("usernickname"));
        assertEquals(CommUtils.getChatUsername(), entry.getString("username"));

        chat.findViewById(R.id.send_song_layout).performClick();
        // The song button sends a fixed question without the edit box.
        waitFor(() -> log().getJSONObject(log().size() - 1).getString("msg_info").equals("这首歌的名字是什么？"));
    }

    @Test
    public void anEmojiPickedIsSentAndShownAsItsImage() throws Exception {
        signIn();
        ChatActivity chat = enter();
        chat.findViewById(R.id.iv_emoticons_normal).performClick();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) chat.findViewById(R.id.vPager);
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        GridView grid = null;
        // The pager's child order need not match page order. The grid whose first item is ee_21 is
        // page 1.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView g = (GridView) pager.getChildAt(i).findViewById(R.id.gridview);
            if ("ee_21".equals(g.getAdapter().getItem(0))) {
                grid = g;
            }
        }
        assertEquals(21, grid.getAdapter().getCount());
        // Position 4 on a page starting at ee_21 is ee_25, inserted as its code.
        grid.performItemClick(null, 4, 4);
        TextView edit = (TextView) chat.findViewById(R.id.et_sendmessage);
        assertEquals("[ee_25]", edit.getText().toString());
        send(chat, edit.getText().toString());
        ListView list = list(chat);
        Spanned shown = (Spanned) row(list, messages(list).getCount() - 1);
        // The code is drawn as one image, not shown as text.
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
    }

    @Test
    public void aCollectedStationPickedIsSentAsACard() throws Exception {
        signIn();
        CollectionBean bean = CollectionBean.convertRadio2CollectionBean(radio);
        AppDatabaseHelper db = AppDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // Adds the station only if it is not collected yet.
        if (CollectionManager.getInstance().getCollType(db, bean.ChannelID) != CollectionManager.CollType.COLL_HAVE) {
            CollectionManager.getInstance().updateCollection(db, bean, "add");
        }
        ChatActivity chat = enter();
        chat.findViewById(R.id.send_my_collection).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        SelectCollectionRadioActivity select = Robolectric.buildActivity(SelectCollectionRadioActivity.class, pick).setup().get();
        ListView radios = (ListView) select.findViewById(R.id.list);
        // Picks the first collected station.
        radios.performItemClick(null, 0, 0);
        // Robolectric does not return results between activities, so the picker's result is handed
        // to the chat by hand.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        ListView list = list(chat);
        // 101 is the station's radio_id in the log entry.
        waitFor(() -> "101".equals(log().getJSONObject(log().size() - 1).getString("radio_id")));
        assertEquals("分享了电台：城市之声（点击收听）", row(list, messages(list).getCount() - 1).toString());
        assertEquals("城市之声", log().getJSONObject(log().size() - 1).getString("radio_name"));
    }

    @Test
    public void aSignedOutUserWithoutAChatAccountSeesTheFailureBanner() throws Exception {
        // Signs out explicitly, since an earlier test may have left someone signed in.
        UserManager.getInstance().setLoginState(false, LoginMode.NONE, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("rd", radio);
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        waitFor(() -> chat.findViewById(R.id.failLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chat.findViewById(R.id.refreshLayout).getVisibility());
    }
}
