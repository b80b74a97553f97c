package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

/**
 * Receives the reply to the gate configuration command. It cancels the send timer, then reports
 * the status byte or the failure code to the caller, if there is one.
 */
class DoConfigCmdCallback implements ICmdCallback {
    final DoConfigTask task;

    DoConfigCmdCallback(DoConfigTask task) {
        this.task = task;
    }

    @Override
    public void callback(String tag, byte[] bytes) {
        task.lockModel.removeSendTimer();
        if (task.callback != null) {
            // bytes[4] is passed unmasked, so a status of 0xFF arrives as -1. The reply must hold
            // at least five bytes.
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
