package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

/**
 * Receives the reply to the gate SSID command. It removes the send timer and passes the raw signed
 * status byte, or the failure code, to the caller.
 */
class SetSsidCmdCallback implements ICmdCallback {
    final SetSsidTask task;

    SetSsidCmdCallback(SetSsidTask task) {
        this.task = task;
    }

    @Override
    public void callback(String tag, byte[] bytes) {
        task.lockModel.removeSendTimer();
        if (task.callback != null) {
            task.callback.onResult(bytes[4]);
        }
    }

    @Override
    public void onFail(int code) {
        task.lockModel.removeSendTimer();
        if (task.callback != null) {
            task.callback.onFail(code);
        }
    }
}
