package com.ch.sdk;

import com.ch.sdk.utils.Utils;

/**
 * Queued send action that sets the device clock. The time is taken within startTime and endTime at
 * send time and is passed to both the command and SyncTimeCmdCallback. That way the callback
 * stores exactly the value the device received.
 */
class SyncTimeTask implements KitModel.SendAction {
    final KitLockModel lockModel;
    final ChSdkCallback.SetLockInfoCallback callback;
    final long startTime;
    final long endTime;

    SyncTimeTask(KitLockModel lockModel, ChSdkCallback.SetLockInfoCallback callback, long startTime, long endTime) {
        this.lockModel = lockModel;
        this.callback = callback;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        lockModel.setSendTimer(callback);
        long time = Utils.getNowMillisecond(startTime, endTime);
        ChSdkClient.getClient().syncTime(lockModel.address, time, new SyncTimeCmdCallback(this, time));
    }

    @Override
    public void onError(int code) {
        if (callback != null) {
            callback.onFail(code);
        }
    }
}
