package com.ch.sdk;

/**
 * Queued send action that sends a new retry count to the device. It keeps the value so
 * SetRetryTimesCmdCallback can store it in the lock model after the device accepts it.
 */
class SetRetryTimesTask implements KitModel.SendAction {
    final KitLockModel lockModel;
    final ChSdkCallback.SetLockInfoCallback callback;
    final int retryTimes;

    SetRetryTimesTask(KitLockModel lockModel, ChSdkCallback.SetLockInfoCallback callback, int retryTimes) {
        this.lockModel = lockModel;
        this.callback = callback;
        this.retryTimes = retryTimes;
    }

    @Override
    public void run() {
        lockModel.setSendTimer(callback);
        ChSdkClient.getClient().setRetryTimes(lockModel.address, retryTimes, new SetRetryTimesCmdCallback(this));
    }

    @Override
    public void onError(int code) {
        if (callback != null) {
            callback.onFail(code);
        }
    }
}
