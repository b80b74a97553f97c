/*
 * Send step that changes the dynamic password from the old value to the new one for the model's
 * address. The send timer is armed with the callback before the command is sent, and
 * EditPasswordCmdCallback handles the reply. Earlier failures go to the callback's onFail and are
 * skipped when the callback is null.
 */
package com.ch.sdk;

class ModifyDyPasswordStep implements KitModel.SendAction {
    final KitLockModel model;
    final ChSdkCallback.EditPasswordCallback callback;
    final String oldPassword;
    final String newPassword;

    ModifyDyPasswordStep(KitLockModel model, ChSdkCallback.EditPasswordCallback callback, String oldPassword, String newPassword) {
        this.model = model;
        this.callback = callback;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public void run() {
        model.setSendTimer(callback);
        ChSdkClient.getClient().modifyDyPassword(model.address, oldPassword, newPassword, new EditPasswordCmdCallback(this));
    }

    @Override
    public void onError(int code) {
        ChSdkCallback.SendCmdCallback callback = this.callback;
        if (callback != null) {
            callback.onFail(code);
        }
    }
}
