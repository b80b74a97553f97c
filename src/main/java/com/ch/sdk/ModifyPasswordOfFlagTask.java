/*
 * Carries one request to change the password stored under a user flag. When run, it arms the
 * model's send timer and sends the flag and new password, and ModifyPasswordOfFlagCallback decodes
 * the reply.
 */
package com.ch.sdk;

class ModifyPasswordOfFlagTask implements KitModel.SendAction {

    final KitLockModel model;
    final ChSdkCallback.EditPasswordCallback callback;
    final int flag;
    final String newPassword;

    ModifyPasswordOfFlagTask(KitLockModel model, ChSdkCallback.EditPasswordCallback callback, int flag, String newPassword) {
        this.model = model;
        this.callback = callback;
        this.flag = flag;
        this.newPassword = newPassword;
    }

    @Override
    public void run() {
        model.setSendTimer(callback);
        ChSdkClient.getClient().modifyPasswordOfFlag(model.address, flag, newPassword, new ModifyPasswordOfFlagCallback(this));
    }

    @Override
    public void onError(int error) {
        // Called instead of run when a preceding step fails, so no timer has been set.
        ChSdkCallback.SendCmdCallback cb = callback;
        if (cb != null) cb.onFail(error);
    }
}
