package com.ch.sdk;

/**
 * Command step that changes the dynamic password with a time value; the send timer is armed before
 * the command is written.
 */
class ModifyDyPasswordTimeStep implements KitModel.SendAction {
    final KitLockModel model;
    final ChSdkCallback.EditPasswordCallback callback;
    final String oldPassword;
    final String newPassword;
    final String time;

    ModifyDyPasswordTimeStep(KitLockModel model, ChSdkCallback.EditPasswordCallback callback, String oldPassword, String newPassword, String time) {
        this.model = model;
        this.callback = callback;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.time = time;
    }

    @Override
    public void run() {
        model.setSendTimer(callback);
        // The reply is mapped by ModifyDyPasswordTimeCallback, which also clears the timer.
        ChSdkClient.getClient().modifyDyPasswordTime(model.address, oldPassword, newPassword, time, new ModifyDyPasswordTimeCallback(this));
    }

    @Override
    public void onError(int code) {
        // Chain errors from earlier steps are forwarded as onFail.
        ChSdkCallback.SendCmdCallback callback = this.callback;
        if (callback != null) {
            callback.onFail(code);
        }
    }
}
