/*
 * Send step that writes one config id and value through the client's updateConfig, the same
 * command UpdateLockConfigStep sends. It reports through an OTA callback instead:
 * UpdateConfigCallback returns the raw reply bytes and leaves the model's config fields unchanged.
 * The send timer is armed before sending.
 */
package com.ch.sdk;

class UpdateConfigOtaStep implements KitModel.SendAction {
    final KitLockModel model;
    final ChSdkCallback.OtaCallback callback;
    final int configId;
    final int configValue;

    UpdateConfigOtaStep(KitLockModel model, ChSdkCallback.OtaCallback callback, int configId, int configValue) {
        this.model = model;
        this.callback = callback;
        this.configId = configId;
        this.configValue = configValue;
    }

    @Override
    public void run() {
        model.setSendTimer(callback);
        ChSdkClient.getClient().updateConfig(model.address, configId, configValue, new UpdateConfigCallback(this));
    }

    @Override
    public void onError(int code) {
        ChSdkCallback.SendCmdCallback callback = this.callback;
        if (callback != null) {
            callback.onFail(code);
        }
    }
}
