package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;
import com.ch.sdk.utils.Utils;

/**
 * Receives the reply to the time-sync command. On success it records on the lock model the time
 * that was sent, so the model's view of the device clock matches what the device accepted.
 */
class SyncTimeCmdCallback implements ICmdCallback {
    final SyncTimeTask task;
    final long requestTime;

    SyncTimeCmdCallback(SyncTimeTask task, long requestTime) {
        this.task = task;
        this.requestTime = requestTime;
    }

    @Override
    public void callback(String tag, byte[] bytes) {
        int result = bytes[4] & 0xff;
        task.lockModel.removeSendTimer();
        // Status 0x00 commits the time, 0xFF maps to DEVICE_BUSY, and any other status maps to
        // OPERATION_FAIL. The model's time fields change only on success.
        switch (result) {
            case 0x00:
                task.lockModel.deviceTime = Utils.dateStringToMillisecond(requestTime, "yyyy-MM-dd HH:mm:ss");
                // deviceGotTime is set to the same value as deviceTime, so both fields refer to
                // this one sync.
                task.lockModel.deviceGotTime = task.lockModel.deviceTime;
                task.lockModel.pack();
                break;
            case 0xFF:
                result = ChErrorCode.ERROR_CODE_DEVICE_BUSY;
                break;
            default:
                result = ChErrorCode.ERROR_CODE_OPERATION_FAIL;
                break;
        }
        if (task.callback != null) {
            task.callback.onResult(result);
        }
    }

    @Override
    public void onFail(int code) {
        task.lockModel.removeSendTimer();
        if (task.callback != null) {
            task.callback.onFail(code);
        }
    }
}
