// Stand-in for the Easemob (环信) chat SDK callback com.easemob.EMCallBack. No registry serves that
// SDK; this is part of the small in-memory chat replacement in stubs/com/easemob.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
