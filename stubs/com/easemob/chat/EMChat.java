// Stand-in for the Easemob chat SDK entry com.easemob.chat.EMChat. The in-memory chat replacement
// in stubs/com/easemob needs an application Context only to send its message broadcasts; init()
// sets it, otherwise the running application is used.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat instance = new EMChat();

    private Context appContext;
    private boolean appInited = false;

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** Marks the app as ready for message broadcasts (kept as a flag only). */
    public void setAppInited() {
        appInited = true;
    }

    public boolean isAppInited() {
        return appInited;
    }

    Context getAppContext() {
        if (appContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    appContext = (Context) app;
                }
            } catch (Throwable e) {
                // no running application
            }
        }
        return appContext;
    }
}
