package com.ch.sdk;

/**
 * Queued send action that asks the device to save the user with the given userId. It arms the send
 * timer before sending, and SaveUserCmdCallback removes it.
 */
class SaveUserTask implements KitModel.SendAction {
    final KitLockModel lockModel;
    final ChSdkCallback.BleSaveUserCallback callback;
    final int userId;

    SaveUserTask(KitLockModel lockModel, ChSdkCallback.BleSaveUserCallback callback, int userId) {
        this.lockModel = lockModel;
        this.callback = callback;
        this.userId = userId;
    }

    @Override
    public void run() {
        lockModel.setSendTimer(callback);
        ChSdkClient.getClient().saveUser2Ble(lockModel.address, userId, new SaveUserCmdCallback(this));
    }

    @Override
    public void onError(int code) {
        if (callback != null) {
            callback.onFail(code);
        }
    }
}
