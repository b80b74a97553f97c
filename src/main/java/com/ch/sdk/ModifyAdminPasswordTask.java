/*
 * Queued send step carrying the old and new admin password. run() arms the reply timer with the
 * caller's callback and sends both passwords to the lock. The new password stays on the task so
 * ModifyAdminPasswordCmdCallback can store it once the lock accepts it.
 */
package com.ch.sdk;

class ModifyAdminPasswordTask implements KitModel.SendAction {
    final KitLockModel model;
    final ChSdkCallback.SetLockInfoCallback callback;
    final String oldPassword;
    final String newPassword;


    ModifyAdminPasswordTask(KitLockModel model, ChSdkCallback.SetLockInfoCallback callback, String oldPassword, String newPassword) {
        this.model = model;
        this.callback = callback;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }


    @Override
    public void run() {
        model.setSendTimer(callback);
        ChSdkClient.getClient().modifyAdminPassword(model.address, oldPassword, newPassword, new ModifyAdminPasswordCmdCallback(this));
    }

    @Override
    public void onError(int error) {

        // A failure before sending goes straight to onFail; a null callback drops it.
        if (this.callback != null) {
            this.callback.onFail(error);
        }
    }
}
