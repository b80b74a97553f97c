package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

/**
 * Receives the reply to the save-user command and reduces the device status to two results for the
 * caller.
 */
class SaveUserCmdCallback implements ICmdCallback {
    final SaveUserTask task;

    SaveUserCmdCallback(SaveUserTask task) {
        this.task = task;
    }

    @Override
    public void callback(String tag, byte[] bytes) {
        int result = bytes[4] & 0xff;
        task.lockModel.removeSendTimer();
        if (task.callback != null) {
            // Status 0 becomes 0. Any other status, including 0xFF, becomes OPERATION_FAIL; busy
            // is not told apart here.
            int err = result == 0 ? 0 : ChErrorCode.ERROR_CODE_OPERATION_FAIL;
            task.callback.onResult(err);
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
