// Stand-in for com.weibo.android.model.Status (one Weibo post) from the Weibo client library the
// app linked.
package com.weibo.android.model;

import java.util.Date;

public class Status {
    private String id;
    private String text;
    private Date createdAt;
    private User user;

    public Status(String id, String text, Date createdAt, User user) {
        this.id = id;
        this.text = text;
        this.createdAt = createdAt;
        this.user = user;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public User getUser() {
        return user;
    }
}
