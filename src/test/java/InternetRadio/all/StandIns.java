package InternetRadio.all;

import cn.soltetro.utils.AppServerUtils;
import contentserver.ContentServer;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/** Starts the stand-in content server once and points the app's server setting at it. */
public class StandIns {

    private static ContentServer server;

    public static synchronized ContentServer server() throws Exception {
        if (server == null) {
            server = ContentServer.start();
        }
        System.setProperty(AppServerUtils.SETTING_KEY, server.getHost());
        AppServerUtils.getInstance().loadServerList();
        return server;
    }

    /**
     * Lets time pass on the main looper, as it does on the worker threads that run requests, until the
     * condition holds; false after 5 s.
     */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }
}
