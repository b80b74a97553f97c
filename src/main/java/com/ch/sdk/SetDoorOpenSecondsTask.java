package com.ch.sdk;

/**
 * Queued send action that sends a new door-open duration to the device. It keeps the seconds value
 * so the callback can write it into the model after success.
 */
class SetDoorOpenSecondsTask implements KitModel.SendAction {
    final KitLockModel lockModel;
    final ChSdkCallback.SetLockInfoCallback callback;
    final int seconds;

    SetDoorOpenSecondsTask(KitLockModel lockModel, ChSdkCallback.SetLockInfoCallback callback, int seconds) {
        this.lockModel = lockModel;
        this.callback = callback;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        lockModel.setSendTimer(callback);
        ChSdkClient.getClient().setDoorOpenSeconds(lockModel.address, seconds, new SetDoorOpenSecondsCmdCallback(this));
    }

    @Override
    public void onError(int code) {
        if (callback != null) {
            callback.onFail(code);
        }
    }
}
