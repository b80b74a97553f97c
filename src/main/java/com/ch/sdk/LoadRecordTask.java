package com.ch.sdk;

/**
 * Queued send action that asks the device for its records. It arms the send timer before sending,
 * and LoadRecordCmdCallback parses the reply.
 */
class LoadRecordTask implements KitModel.SendAction {
    final KitLockModel lockModel;
    final ChSdkCallback.ReadRecordCallback callback;

    LoadRecordTask(KitLockModel lockModel, ChSdkCallback.ReadRecordCallback callback) {
        this.lockModel = lockModel;
        this.callback = callback;
    }

    @Override
    public void run() {
        lockModel.setSendTimer(callback);
        ChSdkClient.getClient().loadRecord(lockModel.address, new LoadRecordCmdCallback(this));
    }

    @Override
    public void onError(int code) {
        if (callback != null) {
            callback.onFail(code);
        }
    }
}
