/*
 * Send step that changes the start and end time of the password chosen by flag. run arms the send
 * timer with the callback and sends modifyPasswordTimeOfFlag for the model's address, and
 * ModifyPasswordTimeOfFlagCallback takes the reply. onError passes an earlier step's code to the
 * callback's onFail when a callback is set.
 */
package com.ch.sdk;

class ModifyPasswordTimeOfFlagStep implements KitModel.SendAction {
    final KitLockModel model;
    final ChSdkCallback.EditPasswordCallback callback;
    final int flag;
    final String startTime;
    final String endTime;

    ModifyPasswordTimeOfFlagStep(KitLockModel model, ChSdkCallback.EditPasswordCallback callback, int flag, String startTime, String endTime) {
        this.model = model;
        this.callback = callback;
        this.flag = flag;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        model.setSendTimer(callback);
        ChSdkClient.getClient().modifyPasswordTimeOfFlag(model.address, flag, startTime, endTime, new ModifyPasswordTimeOfFlagCallback(this));
    }

    @Override
    public void onError(int code) {
        ChSdkCallback.SendCmdCallback callback = this.callback;
        if (callback != null) {
            callback.onFail(code);
        }
    }
}
