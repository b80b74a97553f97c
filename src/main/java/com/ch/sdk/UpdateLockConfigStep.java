/*
 * Send step that writes one config id and value to the lock. It arms the send timer with the
 * lock-info callback and sends updateConfig for the model's address. UpdateConfigResultCallback
 * stores the value in the model on success. onError forwards earlier failures when a callback is
 * set.
 */
package com.ch.sdk;

class UpdateLockConfigStep implements KitModel.SendAction {
    final KitLockModel model;
    final ChSdkCallback.SetLockInfoCallback callback;
    final int configId;
    final int configValue;

    UpdateLockConfigStep(KitLockModel model, ChSdkCallback.SetLockInfoCallback callback, int configId, int configValue) {
        this.model = model;
        this.callback = callback;
        this.configId = configId;
        this.configValue = configValue;
    }

    @Override
    public void run() {
        model.setSendTimer(callback);
        ChSdkClient.getClient().updateConfig(model.address, configId, configValue, new UpdateConfigResultCallback(this));
    }

    @Override
    public void onError(int code) {
        ChSdkCallback.SendCmdCallback callback = this.callback;
        if (callback != null) {
            callback.onFail(code);
        }
    }
}
