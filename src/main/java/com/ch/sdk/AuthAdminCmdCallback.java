/*
 * Receives the reply to the admin authentication command that AuthAdminTask sends. It stops the
 * task's send timer on success and on failure, then hands the reply bytes or the error code to the
 * lock model.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class AuthAdminCmdCallback implements ICmdCallback {
    final AuthAdminTask task;

    AuthAdminCmdCallback(AuthAdminTask task) {
        this.task = task;
    }

    @Override
    public void callback(String tag, byte[] bytes) {
        task.lockModel.removeSendTimer();
        task.lockModel.handleLoginResponse(task.password, bytes, task.callback, 0);
    }

    @Override
    public void onFail(int code) {
        task.lockModel.removeSendTimer();
        task.lockModel.failCallback(task.callback, code);
    }
}
