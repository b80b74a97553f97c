/*
 * Queued send action that tells the device admin creation is complete for a given admin index. It
 * arms the send timer before sending, so the callback can always cancel that timer.
 */
package com.ch.sdk;

class AutoCreateAdminDoneTask implements KitModel.SendAction {
    final KitLockModel lockModel;
    final ChSdkCallback.LoginResultCallback callback;
    final int adminIndex;

    AutoCreateAdminDoneTask(KitLockModel lockModel, ChSdkCallback.LoginResultCallback callback, int adminIndex) {
        this.lockModel = lockModel;
        this.callback = callback;
        this.adminIndex = adminIndex;
    }

    @Override
    public void run() {
        lockModel.setSendTimer(callback);
        ChSdkClient.getClient().autoCreateAdminDone(lockModel.address, adminIndex, new AutoCreateAdminDoneCmdCallback(this));
    }

    @Override
    public void onError(int code) {
        lockModel.failCallback(callback, code);
    }
}
