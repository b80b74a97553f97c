/*
 * Maps the reply to a modify-password-of-flag command into a code for the caller's
 * EditPasswordCallback. Status 0 stays 0, and every other status becomes a ChErrorCode value. Both
 * reply and failure clear the model's send timer before anything is reported.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class ModifyPasswordOfFlagCallback implements ICmdCallback {
    final ModifyPasswordOfFlagTask task;

    ModifyPasswordOfFlagCallback(ModifyPasswordOfFlagTask task) {
        this.task = task;
    }

    @Override
    public void callback(String address, byte[] value) {
        task.model.removeSendTimer();
        int type = 0xff & value[4];
        if (type == 0x00) {
            type = 0;
        } else if (type == 0x01) {
            type = ChErrorCode.ERROR_CODE_ADMIN_AUTH_FAILED;
        } else if (type == 0x03) {
            type = ChErrorCode.ERROR_CODE_KEY_DELETED_OR_EXPIRED;
        } else if (type == 0xff) {
            type = ChErrorCode.ERROR_CODE_DEVICE_BUSY;
        } else {
            // For example, status 0x02 ends up here as the generic operation-failure code.
            type = ChErrorCode.ERROR_CODE_OPERATION_FAIL;
        }
        ChSdkCallback.EditPasswordCallback cb = task.callback;
        if (cb == null) return;
        cb.onResult(type);
    }

    @Override
    public void onFail(int error) {
        task.model.removeSendTimer();
        ChSdkCallback.SendCmdCallback cb = task.callback;
        if (cb != null) cb.onFail(error);
    }
}
