/*
 * Send step that arms the model's send timer with the callback, then asks the client to reset the
 * password at the model's address. ResetPasswordCallback handles the reply, and onError forwards
 * earlier failures when a callback is set.
 */
package com.ch.sdk;

class ResetPasswordStep implements KitModel.SendAction {
    final KitLockModel model;
    final ChSdkCallback.EditPasswordCallback callback;

    ResetPasswordStep(KitLockModel model, ChSdkCallback.EditPasswordCallback callback) {
        this.model = model;
        this.callback = callback;
    }

    @Override
    public void run() {
        model.setSendTimer(callback);
        ChSdkClient.getClient().resetPassword(model.address, new ResetPasswordCallback(this));
    }

    @Override
    public void onError(int code) {
        ChSdkCallback.SendCmdCallback callback = this.callback;
        if (callback != null) {
            callback.onFail(code);
        }
    }
}
