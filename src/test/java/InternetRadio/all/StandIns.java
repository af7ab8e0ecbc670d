package InternetRadio.all;

import cn.soltetro.utils.AppServerUtils;
import contentserver.ContentServer;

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
}
