package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

/**
 * Receives the reply to the retry-count command. It converts the status into an SDK result and
 * commits the new count to the lock model only on success.
 */
class SetRetryTimesCmdCallback implements ICmdCallback {
    final SetRetryTimesTask task;

    SetRetryTimesCmdCallback(SetRetryTimesTask task) {
        this.task = task;
    }

    @Override
    public void callback(String tag, byte[] bytes) {
        int result = bytes[4] & 0xff;
        task.lockModel.removeSendTimer();
        // 0x00 stores retryTimes, calls pack() and reports 0. 0xFF reports DEVICE_BUSY. Any other
        // status reports OPERATION_FAIL, and the model is left unchanged.
        switch (result) {
            case 0x00:
                task.lockModel.retryTimes = task.retryTimes;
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
