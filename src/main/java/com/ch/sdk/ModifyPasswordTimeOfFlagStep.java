package com.ch.sdk;

/**
 * Step for modifyPasswordTimeOfFlag; it arms the timer, then writes the command with the flag and
 * both passwords.
 */
class ModifyPasswordTimeOfFlagStep implements KitModel.SendAction {
    final KitLockModel model;
    final ChSdkCallback.EditPasswordCallback callback;
    final int flag;
    final String oldPassword;
    final String newPassword;

    ModifyPasswordTimeOfFlagStep(KitLockModel model, ChSdkCallback.EditPasswordCallback callback, int flag, String oldPassword, String newPassword) {
        this.model = model;
        this.callback = callback;
        this.flag = flag;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public void run() {
        model.setSendTimer(callback);
        ChSdkClient.getClient().modifyPasswordTimeOfFlag(model.address, flag, oldPassword, newPassword, new ModifyPasswordTimeOfFlagCallback(this));
    }

    @Override
    public void onError(int code) {
        // Errors from earlier chain steps go to onFail.
        ChSdkCallback.SendCmdCallback callback = this.callback;
        if (callback != null) {
            callback.onFail(code);
        }
    }
}
