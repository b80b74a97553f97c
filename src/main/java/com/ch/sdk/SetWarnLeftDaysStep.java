/*
 * Send step that sets the lock's warning-days value. It arms the send timer, sends setWarnLeftDays
 * with the stored days for the model's address, and lets SetWarnLeftDaysCallback report the
 * outcome. onError passes an earlier failure to the callback when one is set.
 */
package com.ch.sdk;

class SetWarnLeftDaysStep implements KitModel.SendAction {
    final KitLockModel model;
    final ChSdkCallback.SetLockInfoCallback callback;
    final int days;

    SetWarnLeftDaysStep(KitLockModel model, ChSdkCallback.SetLockInfoCallback callback, int days) {
        this.model = model;
        this.callback = callback;
        this.days = days;
    }

    @Override
    public void run() {
        model.setSendTimer(callback);
        ChSdkClient.getClient().setWarnLeftDays(model.address, days, new SetWarnLeftDaysCallback(this));
    }

    @Override
    public void onError(int code) {
        ChSdkCallback.SendCmdCallback callback = this.callback;
        if (callback != null) {
            callback.onFail(code);
        }
    }
}
