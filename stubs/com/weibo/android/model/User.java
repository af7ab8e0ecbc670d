// Stand-in for com.weibo.android.model.User from the Weibo client library the app linked.
package com.weibo.android.model;

public class User {
    private String uid;
    private String screenName;

    public User(String uid, String screenName) {
        this.uid = uid;
        this.screenName = screenName;
    }

    public String getUid() {
        return uid;
    }

    public String getScreenName() {
        return screenName;
    }
}
