// Stand-in for the Easemob (环信) chat SDK manager com.easemob.chat.EMChatManager. No registry
// serves that SDK, and its servers can't be reached here, so this is a small working replacement
// that runs in the app's process: it keeps accounts, conversations and messages in memory, and
// delivers every message that is sent to the app's listeners the way the SDK does, as ordered
// broadcasts (new message: extras "from", "msgid", "type"; command message: extra "message").
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
    private static final String TAG = "EMChatStandIn";
    private static final EMChatManager instance = new EMChatManager();

    public static final int ERROR_NOT_LOGGED_IN = -1001;
    public static final int ERROR_INVALID_PASSWORD = 202;
    public static final int ERROR_INVALID_USER = 204;

    /** Accounts seen by the stand-in server: user name -> password (set on first login). */
    private final Map<String, String> accounts = new HashMap<String, String>();
    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
    private final Map<String, EMMessage> messages = new HashMap<String, EMMessage>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String currentUser;
    private boolean connected = false;

    public static EMChatManager getInstance() {
        return instance;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /** Signs in; an unknown user is registered with this password on first login. */
    public void login(String userName, String password, EMCallBack callback) {
        int error = 0;
        String reason = null;
        synchronized (this) {
            if (userName == null || userName.length() == 0) {
                error = ERROR_INVALID_USER;
                reason = "invalid user name";
            } else if (password == null || password.length() == 0) {
                error = ERROR_INVALID_PASSWORD;
                reason = "invalid password";
            } else {
                String known = accounts.get(userName);
                if (known != null && !known.equals(password)) {
                    error = ERROR_INVALID_PASSWORD;
                    reason = "invalid password";
                } else {
                    accounts.put(userName, password);
                    currentUser = userName;
                    connected = true;
                }
            }
        }
        Log.d(TAG, "login " + userName + (error == 0 ? " ok" : " failed: " + reason));
        if (callback != null) {
            if (error == 0) {
                callback.onSuccess();
            } else {
                callback.onError(error, reason);
            }
        }
    }

    public void logout() {
        synchronized (this) {
            connected = false;
            currentUser = null;
        }
        Log.d(TAG, "logout");
    }

    /** The conversation with a user or group, created on first use. */
    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username, EMGroupManager.getInstance().getGroup(username) != null);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    public synchronized boolean clearConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            return false;
        }
        for (EMMessage m : conversation.getAllMessages()) {
            messages.remove(m.getMsgId());
        }
        conversation.clear();
        return true;
    }

    /** Stores a message (e.g. history from another source); addToConversation also loads it for display. */
    public void importMessage(EMMessage message, boolean addToConversation) {
        if (message == null) {
            return;
        }
        EMConversation conversation = getConversation(message.conversationId());
        synchronized (this) {
            messages.put(message.getMsgId(), message);
        }
        if (addToConversation) {
            conversation.addMessage(message);
        } else {
            conversation.store(message);
        }
    }

    public synchronized EMMessage getMessage(String msgId) {
        return msgId == null ? null : messages.get(msgId);
    }

    /**
     * Sends a message: a text message is stored in its conversation; then, on the main thread,
     * the callback hears the result and the message is delivered to the listeners.
     */
    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        final boolean ok;
        synchronized (this) {
            ok = connected;
            if (ok) {
                if (message.from == null) {
                    message.from = currentUser;
                }
                message.direct = EMMessage.Direct.SEND;
                message.status = EMMessage.Status.INPROGRESS;
                if (message.getType() == EMMessage.Type.TXT) {
                    messages.put(message.getMsgId(), message);
                }
            } else {
                message.status = EMMessage.Status.FAIL;
            }
        }
        if (ok && message.getType() == EMMessage.Type.TXT) {
            getConversation(message.conversationId()).store(message);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!ok) {
                    if (callback != null) {
                        callback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
                    }
                    return;
                }
                message.status = EMMessage.Status.SUCCESS;
                if (callback != null) {
                    callback.onSuccess();
                }
                deliver(message);
            }
        });
    }

    private void deliver(EMMessage message) {
        Context context = EMChat.getInstance().getAppContext();
        if (context == null) {
            Log.w(TAG, "no context, message not broadcast: " + message);
            return;
        }
        Intent intent;
        if (message.getType() == EMMessage.Type.CMD) {
            intent = new Intent(getCmdMessageBroadcastAction());
            intent.putExtra("msgid", message.getMsgId());
            intent.putExtra("message", message);
        } else {
            intent = new Intent(getNewMessageBroadcastAction());
            intent.putExtra("from", message.getFrom());
            intent.putExtra("msgid", message.getMsgId());
            intent.putExtra("type", message.getType().ordinal());
        }
        Log.d(TAG, "deliver " + message);
        context.sendOrderedBroadcast(intent, null);
    }

    public String getNewMessageBroadcastAction() {
        return "easemob.newmsg." + packageName();
    }

    public String getCmdMessageBroadcastAction() {
        return "easemob.cmdmsg." + packageName();
    }

    private String packageName() {
        Context context = EMChat.getInstance().getAppContext();
        return context != null ? context.getPackageName() : "app";
    }
}
