/*
 * Queued send action that logs in as admin with a password. If the lock model already reports a
 * login, it answers the caller at once with (0, 0), without starting a timer or sending anything.
 * Otherwise it arms the send timer and sends the command, and AuthAdminCmdCallback reads this
 * task's fields to finish the exchange.
 */
package com.ch.sdk;

class AuthAdminTask implements KitModel.SendAction {
    final KitLockModel lockModel;
    final ChSdkCallback.LoginResultCallback callback;
    final String password;

    AuthAdminTask(KitLockModel lockModel, ChSdkCallback.LoginResultCallback callback, String password) {
        this.lockModel = lockModel;
        this.callback = callback;
        this.password = password;
    }


    @Override
    public void run() {
        if (lockModel.isLogin()) {
            if(callback != null)callback.onResult(0, 0);
        } else {
            lockModel.setSendTimer(callback);
            ChSdkClient.getClient().authAdmin(lockModel.address, password, new AuthAdminCmdCallback(this));
        }
    }

    @Override
    public void onError(int code) {
        lockModel.failCallback(callback, code);
    }
}
