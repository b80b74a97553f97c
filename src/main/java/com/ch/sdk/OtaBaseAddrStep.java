/*
 * Send step that arms the send timer with the OTA callback, then asks the client for the OTA base
 * address at the model's address. OtaBaseAddrCallback handles the reply. onError reports earlier
 * failures to the callback when one is set.
 */
package com.ch.sdk;

class OtaBaseAddrStep implements KitModel.SendAction {
    final KitLockModel model;
    final ChSdkCallback.OtaCallback callback;

    OtaBaseAddrStep(KitLockModel model, ChSdkCallback.OtaCallback callback) {
        this.model = model;
        this.callback = callback;
    }

    @Override
    public void run() {
        model.setSendTimer(callback);
        ChSdkClient.getClient().otaCmdGetBaseAddr(model.address, new OtaBaseAddrCallback(this));
    }

    @Override
    public void onError(int code) {
        ChSdkCallback.SendCmdCallback callback = this.callback;
        if (callback != null) {
            callback.onFail(code);
        }
    }
}
