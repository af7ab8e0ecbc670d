// Stand-in for com.weibo.net.WeiboUtils from the Weibo client library the app linked.
package com.weibo.net;

import com.weibo.android.model.Status;

import java.util.List;

public class WeiboUtils {
    /** True when the list holds a post with the same id. */
    public static boolean containsStatus(List<Status> list, Status status) {
        if (list == null || status == null) {
            return false;
        }
        for (Status s : list) {
            if (s != null && s.getId() != null && s.getId().equals(status.getId())) {
                return true;
            }
        }
        return false;
    }
}
