/*
 * Reports byte 4 of the reply to a xuzu command straight to the SetLockInfoCallback without
 * mapping it to an error code. Both the reply and the failure paths clear the model's send timer
 * first.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class XuzuCommandCallback implements ICmdCallback {

    final XuzuCommandTask task;

    XuzuCommandCallback(XuzuCommandTask task) {
        this.task = task;
    }

    @Override
    public void callback(String address, byte[] value) {
        int type = 0xff & value[4];
        task.model.removeSendTimer();
        ChSdkCallback.SetLockInfoCallback cb = task.callback;
        if (cb == null) return;
        cb.onResult(type);
    }

    @Override
    public void onFail(int error) {
        task.model.removeSendTimer();
        ChSdkCallback.SendCmdCallback cb = task.callback;
        if (cb != null) cb.onFail(error);
    }
}
