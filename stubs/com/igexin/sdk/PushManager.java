// Stand-in for the Getui (个推) push SDK client com.igexin.sdk.PushManager. No registry serves the
// SDK and its push service can't be reached: this plain stand-in registers at once with a stand-in
// client id, keeps the tags it is given and logs feedback reports. No pushes arrive through it.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
    private static final String TAG = "GetuiStandIn";
    private static final PushManager instance = new PushManager();

    private String clientId;
    private final List<String> tags = new ArrayList<String>();

    public static PushManager getInstance() {
        return instance;
    }

    public synchronized void initialize(Context context) {
        if (clientId == null) {
            clientId = "standin-getui-" + Long.toHexString(System.currentTimeMillis());
        }
        Log.d(TAG, "initialize, client id " + clientId);
    }

    public synchronized String getClientid(Context context) {
        return clientId;
    }

    /** Replaces the tags; 0 (success) once initialized, else 20001 as the SDK reports. */
    public synchronized int setTag(Context context, Tag[] tagArray) {
        if (clientId == null) {
            return 20001;
        }
        tags.clear();
        if (tagArray != null) {
            for (Tag tag : tagArray) {
                if (tag != null && tag.getName() != null) {
                    tags.add(tag.getName());
                }
            }
        }
        Log.d(TAG, "setTag " + tags);
        return 0;
    }

    public synchronized List<String> getTags() {
        return new ArrayList<String>(tags);
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        Log.d(TAG, "feedback task " + taskId + " msg " + messageId + " action " + actionId);
        return taskId != null && messageId != null;
    }
}
