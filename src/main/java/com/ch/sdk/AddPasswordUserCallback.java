/*
 * Decodes the lock's reply to an add-password-user command sent by AddPasswordUserTask and reports
 * it to that task's AddKeyCallback. The reply path and the failure path both clear the model's
 * send timer first, then call the callback only if one was given.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class AddPasswordUserCallback implements ICmdCallback {

    final AddPasswordUserTask task;

    AddPasswordUserCallback(AddPasswordUserTask task) {
        this.task = task;
    }

    @Override
    public void callback(String address, byte[] value) {
        task.model.removeSendTimer();
        // Byte 4 carries the device status; masking it keeps the value in 0..255, so the 0xff busy
        // case below can match.
        int status = 0xff & value[4];
        int userFlag = 0;
        if (status == 0x00) {
            // On success bytes 5 and 6 form a big-endian user flag, for example 0x01,0x2c gives 300.
            userFlag = ((0xff & value[5]) << 8) | (0xff & value[6]);
        } else if (status == 0x01) {
            status = ChErrorCode.ERROR_CODE_ADMIN_AUTH_FAILED;
        } else if (status == 0x02) {
            status = ChErrorCode.ERROR_CODE_NOT_SUPPORTED_PASSWORD;
        } else if (status == 0x03) {
            status = ChErrorCode.ERROR_CODE_KEY_FULL_CAPACITY;
        } else if (status == 0x04) {
            status = ChErrorCode.ERROR_CODE_PASSWORD_ALREADY;
        } else if (status == 0xff) {
            status = ChErrorCode.ERROR_CODE_DEVICE_BUSY;
        } else {
            // Any status not listed becomes 11300; the user flag stays 0 for every failure.
            status = ChErrorCode.ERROR_CODE_OPERATION_FAIL;
        }
        ChSdkCallback.AddKeyCallback cb = task.callback;
        // A null callback means the caller wants no result, so the reply is dropped after the
        // timer has been cleared.
        if (cb == null) return;
        cb.onResult(status, userFlag);
    }

    @Override
    public void onFail(int error) {
        task.model.removeSendTimer();
        ChSdkCallback.SendCmdCallback cb = task.callback;
        if (cb != null) cb.onFail(error);
    }
}
