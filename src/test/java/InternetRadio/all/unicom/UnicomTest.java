package InternetRadio.all.unicom;

import static InternetRadio.all.StandIns.withText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.IntroduceActivity;
import InternetRadio.all.MineLiantongActivity;
import InternetRadio.all.MineLiantongFlowActivity;
import InternetRadio.all.MineLiantongRulesActivity;
import InternetRadio.all.MineLiantongUnsubscribeActivity;
import InternetRadio.all.NewPlayActivity;
import InternetRadio.all.R;
import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.StandIns;
import InternetRadio.all.Welcome;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import cn.soltetro.openscreen.StartActivity;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.SharedPrefs;
import cn.soltetro.utils.UnicomAccess;
import com.liantong.LTState;
import com.liantong.LiantongApi;
import com.liantong.LiantongStateHolder;
import contentserver.ContentServer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * China Unicom data package tests: order, unsubscribe, monthly check and playback through the
 * operator proxy, driven from the app's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class UnicomTest {
    static final String PHONE = "18600000001";
    ContentServer server;

    @Before
    public void up() throws Exception {
        server = StandIns.server();
        // Cleared so lastReport and the assertNull checks see only this test's reports.
        server.reports.clear();
        // The app's context of an earlier test must not keep its settings.
        InternetRadio.all.lib.SolteTroApplication.mContext = RuntimeEnvironment.getApplication();
    }

    /** No ordered state is left behind: media would go through the operator's proxy on mobile data. */
    @org.junit.After
    public void down() {
        LiantongStateHolder.saveState(null);
        // The allow state is kept apart from the stored state, so it is worked out again after
        // every saveState.
        UnicomAccess.updateAllowState();
    }

    /**
     * The ordering tests call this; the monthly check and proxy tests leave it out and run as on
     * mobile data.
     */
    static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void until(Callable<Boolean> done) throws Exception {
        assertTrue(StandIns.await(done));
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        // The started intent is taken once; the page is built from it only if it names the
        // expected class.
        android.content.Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    Map<String, String> lastReport() throws Exception {
        until(() -> server.reports.containsKey("doUnicomDataPackage"));
        List<Map<String, String>> list = server.reports.get("doUnicomDataPackage");
        // The latest entry, since one test may report more than once.
        return list.get(list.size() - 1);
    }

    static String tip(Dialog d) {
        return ((TextView) d.findViewById(R.id.dialog_liantong_msg)).getText().toString();
    }

    /** On the order page: intro, dual-SIM notice, number typed; the operator sends an SMS code. */
    static MineLiantongActivity toCodePage(Activity from, String phone) throws Exception {
        MineLiantongActivity page = open(from, MineLiantongActivity.class);
        page.findViewById(R.id.liantong_btn_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_show_button2).performClick();
        ((EditText) page.findViewById(R.id.liantong_phone_ev)).setText(phone);
        page.findViewById(R.id.liantong_btn_tv).performClick();
        return page;
    }

    /** The operator's answer to one call, as the app's Handler gets it. */
    static JSONObject operator(java.util.function.Consumer<LiantongApi> call) {
        Object[] reply = new Object[1];
        // The operator's replies reach this Handler on the main looper; m.obj holds a JSON string.
        call.accept(new LiantongApi(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper(), m -> {
            reply[0] = m.obj;
            return true;
        })));
        // Replies arrive only when the looper idles; reply[0] keeps the last one, so with two
        // calls the later answer is returned.
        ShadowLooper.idleMainLooper();
        try {
            return new JSONObject((String) reply[0]);
        } catch (Exception e) {
            // A missing or non-JSON reply fails the test with its cause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void orderWithSmsCodeFromMineTabLeadsToOrderedStateAndServerReport() throws Exception {
        wifi();
        SolteTroMainActivity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        main.findViewById(R.id.root_tab_2).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.mine_flow_layout).performClick();
        MineLiantongActivity page = toCodePage(main, PHONE);
        View codePage = page.findViewById(R.id.liantong_l_4);
        until(() -> codePage.getVisibility() == View.VISIBLE);
        ((EditText) page.findViewById(R.id.liantong_code_ev)).setText(LiantongApi.getSentCode(PHONE));
        page.findViewById(R.id.liantong_btn_tv).performClick();
        until(() -> page.findViewById(R.id.liantong_succes_iv).getVisibility() == View.VISIBLE);
        Map<String, String> report = lastReport();
        assertEquals("subscribe", report.get("uca"));
        assertEquals("北京", report.get("prn"));
        assertEquals(1, UnicomAccess.getAllowState());
        assertEquals(PHONE, LiantongStateHolder.getState().phoneNumber);
        TextView label = main.findViewById(R.id.mine_liantong_state);
        // The Mine tab label follows the new state without a restart.
        until(() -> label.getText().toString().equals(main.getString(R.string.mine_liantong_str_1)));
    }

    @Test
    public void unsubscribeFromTheStatusPageLeadsToTheCancelledState() throws Exception {
        wifi();
        // Login by SMS code gives the token the order call needs.
        String token = operator(api -> {
            api.sendLoginCode(PHONE);
            api.getTokenByCode(PHONE, LiantongApi.getSentCode(PHONE));
        }).getJSONObject("token").getString("access_token");
        // "000000" is the success code; the local state saved below matches the order made with
        // the operator.
        assertEquals("000000", operator(api -> api.requestOrder(token)).getString("returnCode"));
        LTState ordered = new LTState();
        ordered.phoneNumber = PHONE;
        ordered.orderState = 1;
        LiantongStateHolder.saveState(ordered);
        UnicomAccess.updateAllowState();

        SolteTroMainActivity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        main.findViewById(R.id.root_tab_2).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.mine_flow_layout).performClick();
        MineLiantongFlowActivity status = open(main, MineLiantongFlowActivity.class);
        status.findViewById(R.id.lt_detail).performClick();
        MineLiantongActivity page = open(status, MineLiantongActivity.class);
        page.findViewById(R.id.liantong_unsubscribe).performClick();
        MineLiantongUnsubscribeActivity unsub = open(page, MineLiantongUnsubscribeActivity.class);
        unsub.findViewById(R.id.subscribe_btn_tv).performClick();
        until(() -> unsub.findViewById(R.id.subscribe_l_2).getVisibility() == View.VISIBLE);
        ((EditText) unsub.findViewById(R.id.subscribe_code_et)).setText(LiantongApi.getSentCode(PHONE));
        unsub.findViewById(R.id.subscribe_btn_tv).performClick();
        until(() -> unsub.findViewById(R.id.subscribe_l_1).getVisibility() == View.VISIBLE);
        assertEquals(2, UnicomAccess.getOrderState());
        assertEquals("unsubscribe", lastReport().get("uca"));
        // The server keeps the package free until the month ends: a start with no state kept learns it from the
        // server's answer, which is saved on the query's own thread.
        LiantongStateHolder.saveState(null);
        UnicomAccess.queryUnicomPackage();
        until(() -> LiantongStateHolder.getState().orderState == 2);
        // The old page is finished so the new one reads the state afresh.
        page.finish();
        MineLiantongActivity again = Robolectric.buildActivity(MineLiantongActivity.class).setup().get();
        // After cancelling, this button shows liantong_btn_str_9.
        assertEquals(again.getString(R.string.liantong_btn_str_9), ((TextView) again.findViewById(R.id.liantong_unsubscribe)).getText().toString());
    }

    @Test
    public void wrongCodeIsRefusedAndAClosedProvinceCannotOrder() throws Exception {
        wifi();
        UnicomAccess.requestUnicomConfig();
        // Waits until the province config the app fetched has loaded.
        until(() -> UnicomAccess.whiteList.contains("西藏"));
        Activity from = Robolectric.buildActivity(MineLiantongRulesActivity.class).setup().get();
        from.startActivity(new android.content.Intent(from, MineLiantongActivity.class));
        MineLiantongActivity page = toCodePage(from, PHONE);
        until(() -> page.findViewById(R.id.liantong_l_4).getVisibility() == View.VISIBLE);
        String sent = LiantongApi.getSentCode(PHONE);
        ((EditText) page.findViewById(R.id.liantong_code_ev)).setText(sent.equals("000000") ? "111111" : "000000");
        page.findViewById(R.id.liantong_btn_tv).performClick();
        until(() -> ShadowDialog.getLatestDialog().isShowing() && tip(ShadowDialog.getLatestDialog()).equals(page.getString(R.string.liantong_tip_str_3)));
        assertEquals(0, UnicomAccess.getOrderState());
        // A refused code sends no report.
        assertNull(server.reports.get("doUnicomDataPackage"));

        from.startActivity(new android.content.Intent(from, MineLiantongActivity.class));
        MineLiantongActivity closed = toCodePage(from, "13000000005");
        until(() -> ShadowDialog.getLatestDialog().isShowing() && tip(ShadowDialog.getLatestDialog()).equals(closed.getString(R.string.liantong_str_21)));
        // The number is stopped before any code is sent.
        assertNull(LiantongApi.getSentCode("13000000005"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_liantong_ok).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void aCodeTheOperatorCannotSendClosesTheWaitAndAsksToRetry() throws Exception {
        wifi();
        SolteTroMainActivity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        main.findViewById(R.id.root_tab_2).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.mine_flow_layout).performClick();
        MineLiantongActivity page = open(main, MineLiantongActivity.class);
        page.findViewById(R.id.liantong_activation).performClick();
        ((EditText) page.findViewById(R.id.liantong_phone_ev)).setText("18612345678");
        page.findViewById(R.id.liantong_btn_tv).performClick();
        until(() -> "发送验证码失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // The waiting dialog is closed, not left over the retry prompt.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void monthlyCheckOnMobileDataTakesTheOperatorsStateOncePerMonth() throws Exception {
        // Ordered here, but the operator has no package for this line any more.
        LTState ordered = new LTState();
        ordered.phoneNumber = PHONE;
        ordered.orderState = 1;
        LiantongStateHolder.saveState(ordered);
        UnicomAccess.updateAllowState();
        // "2000-0" stands for a long-past month, so the check is due.
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "LTQTime", "2000-0");
        // Opening the rules page runs the monthly check.
        Robolectric.buildActivity(MineLiantongRulesActivity.class).setup();
        assertEquals("unsubscribe", lastReport().get("uca"));
        assertEquals(0, UnicomAccess.getAllowState());
        assertTrue(UnicomAccess.isQueriedThisMonth());

        // Ordered again; within the same month the check does not run again.
        LiantongStateHolder.saveState(ordered);
        UnicomAccess.updateAllowState();
        server.reports.clear();
        Robolectric.buildActivity(MineLiantongRulesActivity.class).setup();
        // The sleep gives a background query time to start, so the null check below is not read
        // too early.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(server.reports.get("doUnicomDataPackage"));
        assertEquals(1, UnicomAccess.getAllowState());
    }

    /**
     * On the first launch (the intro shows and Welcome's start-up work does not run), ordered on mobile data, a
     * station tapped in Find plays through the operator's proxy that the setting names.
     */
    @Test
    public void orderedOnMobileDataOnTheFirstLaunchAStationPlaysThroughTheProxyTheSettingNames() throws Exception {
        AtomicInteger pcm = new AtomicInteger();
        // Bytes written to any AudioTrack count as heard audio.
        ShadowAudioTrack.OnAudioDataWrittenListener heard = (track, data, format) -> pcm.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(heard);
        try {
            // A new process: no start has read the proxy setting (StandIns points it here) yet.
            UnicomAccess.proxyHost = null;
            android.app.Application app = RuntimeEnvironment.getApplication();
            Robolectric.buildActivity(StartActivity.class).setup();
            // Idling for 4 seconds runs the start screen's delayed posts.
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            ActivityController<SolteTroMainActivity> main = Robolectric.buildActivity(SolteTroMainActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup();
            Welcome welcome = open(main.get(), Welcome.class);
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals(IntroduceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(welcome.isFinishing());

            main.get().findViewById(R.id.root_tab_2).performClick();
            ShadowLooper.idleMainLooper();
            main.get().findViewById(R.id.mine_flow_layout).performClick();
            MineLiantongActivity page = open(main.get(), MineLiantongActivity.class);
            // On mobile data no number or code is typed: confirming the notice completes the
            // order.
            page.findViewById(R.id.liantong_btn_tv).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_show_button2).performClick();
            until(() -> page.findViewById(R.id.liantong_succes_iv).getVisibility() == View.VISIBLE);
            page.finish();

            main.get().findViewById(R.id.root_tab_1).performClick();
            View screen = main.get().getWindow().getDecorView();
            until(() -> withText(screen, "城市之声") != null);
            View station = withText(screen, "城市之声");
            // The station's text view is not clickable itself; its nearest clickable ancestor gets
            // the tap.
            while (!station.isClickable()) {
                station = (View) station.getParent();
            }
            station.performClick();
            // The main page is paused, as it would be when the play page comes to the front.
            main.pause();
            Robolectric.buildActivity(NewPlayActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
                    .setup().windowFocusChanged(true);
            // Playback must both yield 20000 bytes of PCM and have tunnelled to the server through
            // the proxy.
            until(() -> pcm.get() >= 20000 && StandIns.proxy().requests.contains("CONNECT " + server.getHost() + " HTTP/1.1"));
        } finally {
            PlayManager.getInstance().stop();
            // AudioTrack listeners are static and would outlive this test.
            ShadowAudioTrack.removeAudioDataListener(heard);
        }
    }
}
