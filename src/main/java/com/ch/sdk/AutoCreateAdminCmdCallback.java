/*
 * Receives the reply to the auto-create-admin command from AutoCreateAdminTask. It removes the
 * send timer on either outcome, then forwards the reply or failure to the lock model.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class AutoCreateAdminCmdCallback implements ICmdCallback {
    final AutoCreateAdminTask task;
    final long requestTime;

    AutoCreateAdminCmdCallback(AutoCreateAdminTask task, long requestTime) {
        this.task = task;
        this.requestTime = requestTime;
    }

    @Override
    public void callback(String tag, byte[] bytes) {
        task.lockModel.removeSendTimer();
        // The password is null here, and requestTime is the value the task sent to the device, so
        // the login handler checks the reply against that same time.
        task.lockModel.handleLoginResponse(null, bytes, task.callback, requestTime);
    }

    @Override
    public void onFail(int code) {
        task.lockModel.removeSendTimer();
        task.lockModel.failCallback(task.callback, code);
    }
}
