/*
 * Maps the reply to a delete-password-user command into a result code for the caller's
 * EditPasswordCallback. Device status 0x00 and 0x03 reach the caller as they are, while the other
 * statuses become ChErrorCode values. Both paths clear the model's send timer first.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class DeletePasswordUserCallback implements ICmdCallback {
    
    final DeletePasswordUserTask task;
    
    DeletePasswordUserCallback(DeletePasswordUserTask task) {
        this.task = task;
    }
    
    @Override
    public void callback(String address, byte[] value) {
        task.model.removeSendTimer();
        int type = 0xff & value[4];
        // 0x00 and 0x03 are passed through unchanged
        if (type != 0x00 && type != 0x03) {
            // Example: 0x01 becomes the admin-auth-failed code, 0xff becomes device busy, and a
            // status such as 0x02 falls to the generic operation-failure code.
            if (type == 0x01) {
                type = ChErrorCode.ERROR_CODE_ADMIN_AUTH_FAILED;
            } else if (type == 0xff) {
                type = ChErrorCode.ERROR_CODE_DEVICE_BUSY;
            } else {
                type = ChErrorCode.ERROR_CODE_OPERATION_FAIL;
            }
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
