package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.SharedPrefs;
import contentserver.ContentServer;
import contentserver.UnicomProxy;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts the stand-in content server once and points the app's server and Unicom proxy settings at it. */
public class StandIns {

    private static ContentServer server;
    private static UnicomProxy proxy;

    /**
     * Synchronized so callers share one server. The settings are applied on every call because
     * each Robolectric test gets a fresh application and preferences.
     */
    public static synchronized ContentServer server() throws Exception {
        if (server == null) {
            server = ContentServer.start();
            proxy = new UnicomProxy(server);
        }
        // AppServerUtils reads the server host from this system property.
        System.setProperty(AppServerUtils.SETTING_KEY, server.getHost());
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "PROXY_HOST", "127.0.0.1");
        // HTTP and TCP traffic both go to the one proxy port.
        SharedPrefs.putInt(RuntimeEnvironment.getApplication(), "PROXY_PORT_HTTP", proxy.getPort());
        SharedPrefs.putInt(RuntimeEnvironment.getApplication(), "PROXY_PORT_TCP", proxy.getPort());
        // The list is reloaded so it uses the host just set.
        AppServerUtils.getInstance().loadServerList();
        return server;
    }

    /** The app's web screen, opened by the intent: the page it loads (Robolectric's web view fetches none). */
    public static String webPage(Intent opened) throws Exception {
        assertEquals(CreditActivity.class.getName(), opened.getComponent().getClassName());
        CreditActivity screen = Robolectric.buildActivity(CreditActivity.class, opened).setup().get();
        // The page is fetched with a plain URL read, since Robolectric's web view loads nothing.
        try (InputStream in = new URL(shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The first shown text view, under v, whose text is text; null when there is none. */
    public static View withText(View v, String text) {
        // isShown also checks ancestors, so nothing under a hidden group ever matches.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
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

    public static UnicomProxy proxy() {
        return proxy;
    }

    /**
     * Lets time pass on the main looper, as it does on the worker threads that run requests, until the
     * condition holds; false after 20 s (a busy machine is slow).
     */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        // Each 20 ms of real sleep is matched by 20 ms of main-looper time, so timers keep pace
        // with worker threads. The wait gives up after 20000 ms.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // The condition is checked only after idling, so even one that already holds costs one
            // round.
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }
}
