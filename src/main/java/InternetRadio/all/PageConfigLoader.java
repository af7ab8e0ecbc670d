package InternetRadio.all;

import android.content.Context;
import android.os.Handler;

import cn.soltetro.utils.GetConf;

/**
 * Loads the server configuration the play page reads (community links and the like) through
 * GetConf; the result is posted to the given handler.
 */
public class PageConfigLoader {
    private final Context context;
    private final Handler handler;

    public PageConfigLoader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void load() {
        // The outcome arrives through handler, so the handler's looper decides which thread
        // handles it.
        GetConf.getInstance().refreshData(handler);
    }
}
