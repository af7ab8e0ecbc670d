// Stand-in for com.weibo.android.ui.AppIds, the app-id table that came with the Weibo client
// library the app linked (no registry serves it). Holds the app ids given to the stand-in WeChat, QQ and Weibo SDKs, and the Weibo
// timeline accounts (none configured, so the play page fetches no Weibo timeline).
package com.weibo.android.ui;

import java.util.ArrayList;

public class AppIds {
    /** WeChat app id registered with the stand-in WeChat client. */
    public static final String WX_APP_ID = "wx00000000standin";
    /** Same id under the second name some callers use. */
    public static final String WECHAT_APP_ID = WX_APP_ID;

    /** QQ open platform app id given to the stand-in QQ SDK. */
    public static final String QQ_APP_ID = "100465496";
    /** Sina Weibo app key, redirect address and scope given to the stand-in Weibo SDK. */
    public static final String SINA_APP_KEY = "0000000000";
    public static final String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    public static final String SINA_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog";

    /** Weibo access token for timeline reads; null while no Weibo account is signed in. */
    public static String weiboAccessToken = null;
    /** Weibo accounts whose timelines the play page shows; null when none are configured. */
    public static WeiboIds weiboIds = null;

    public static class WeiboId {
        /** Weibo uid or topic. */
        public String ID;
        /** Kind prefix: sina_dj, sina_program, sina_radio or sina_topic. */
        public String Name;
    }

    public static class WeiboIds {
        public ArrayList<WeiboId> currentIDS = new ArrayList<WeiboId>();
    }
}
