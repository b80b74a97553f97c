/*
 * Receives the reply to the auto-create-admin-done command. It removes the send timer on either
 * outcome and routes the reply through the lock model's login handling with no password and a time
 * of 0.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class AutoCreateAdminDoneCmdCallback implements ICmdCallback {
    final AutoCreateAdminDoneTask task;

    AutoCreateAdminDoneCmdCallback(AutoCreateAdminDoneTask task) {
        this.task = task;
    }

    @Override
    public void callback(String tag, byte[] bytes) {
        task.lockModel.removeSendTimer();
        task.lockModel.handleLoginResponse(null, bytes, task.callback,0);
    }

    @Override
    public void onFail(int code) {
        task.lockModel.removeSendTimer();
        task.lockModel.failCallback(task.callback, code);
    }
}
