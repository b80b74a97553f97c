/*
 * Handles the lock's reply to the mark-record-saved command sent by MarkRecordSavedTask. It stops
 * the task's reply timer, then maps the status byte at index 4 to a result code for the task's
 * callback.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class MarkRecordSavedCmdCallback implements ICmdCallback {
    final MarkRecordSavedTask task;


    MarkRecordSavedCmdCallback(MarkRecordSavedTask task) {
        this.task = task;
    }


    @Override
    public void callback(String value, byte[] parameters) {
        task.model.removeSendTimer();
        int status = parameters[4] & 0xFF;
        // Status 0x00 becomes 0, 0x01 becomes admin auth failed and 0xFF becomes busy. Any other
        // value, for example 0x02, stays ERROR_CODE_OPERATION_FAIL.
        int errorCode = ChErrorCode.ERROR_CODE_OPERATION_FAIL;
        if (status == 0x00) {
            errorCode = 0;
        } else if (status == 0x01) {
            errorCode = ChErrorCode.ERROR_CODE_ADMIN_AUTH_FAILED;
        } else if (status == 0xFF) {
            errorCode = ChErrorCode.ERROR_CODE_DEVICE_BUSY;
        }
        if (this.task.callback != null) {
            this.task.callback.onResult(errorCode);
        }
    }


    @Override
    public void onFail(int error) {
        task.model.removeSendTimer();
        task.model.failCallback(task.callback, error);
    }
}
