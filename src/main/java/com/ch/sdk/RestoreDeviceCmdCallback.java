/*
 * Handles the reply to a restore request. It clears the reply timer and turns the status byte at
 * index 4 into a result code for the callback.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class RestoreDeviceCmdCallback implements ICmdCallback {
    final RestoreDeviceTask task;


    RestoreDeviceCmdCallback(RestoreDeviceTask task) {
        this.task = task;
    }


    @Override
    public void callback(String value, byte[] parameters) {
        int status = parameters[4] & 0xFF;
        task.model.removeSendTimer();
        // Status 0x00 gives 0, 0x01 or 0x03 gives admin auth failed, 0x05 gives login failed and
        // 0xFF gives busy. Any other value, such as 0x02 or 0x04, stays ERROR_CODE_OPERATION_FAIL.
        int errorCode = ChErrorCode.ERROR_CODE_OPERATION_FAIL;
        if (status == 0x00) {
            errorCode = 0;
        } else if (status == 0x01 || status == 0x03) {
            errorCode = ChErrorCode.ERROR_CODE_ADMIN_AUTH_FAILED;
        } else if (status == 0x05) {
            errorCode = ChErrorCode.ERROR_CODE_LOGIN_ADMIN_FAIL;
        } else if (status == 0xFF) {
            errorCode = ChErrorCode.ERROR_CODE_DEVICE_BUSY;
        }
        if (this.task.callback != null) {
            this.task.callback.onResult(errorCode);
        }
    }


    @Override
    public void onFail(int error) {
        this.task.model.removeSendTimer();
        if (this.task.callback != null) {
            this.task.callback.onFail(error);
        }
    }
}
