package com.ch.sdk;

/**
 * Command step that changes the dynamic password's start and end time; the send timer is armed before
 * the command is written.
 */
class ModifyDyPasswordTimeStep implements KitModel.SendAction {
    final KitLockModel model;
    final ChSdkCallback.EditPasswordCallback callback;
    final String password;
    final String startTime;
    final String endTime;

    ModifyDyPasswordTimeStep(KitLockModel model, ChSdkCallback.EditPasswordCallback callback, String password, String startTime, String endTime) {
        this.model = model;
        this.callback = callback;
        this.password = password;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        model.setSendTimer(callback);
        // The reply is mapped by ModifyDyPasswordTimeCallback, which also clears the timer.
        ChSdkClient.getClient().modifyDyPasswordTime(model.address, password, startTime, endTime, new ModifyDyPasswordTimeCallback(this));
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
