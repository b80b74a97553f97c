/*
 * Reply handler for ModifyPasswordTimeOfFlagStep. It clears the model's send timer, maps the
 * reply's status byte to an SDK code and reports it to the step's callback. A failure code goes to
 * onFail, and a null callback receives nothing.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class ModifyPasswordTimeOfFlagCallback implements ICmdCallback {
    final ModifyPasswordTimeOfFlagStep owner;

    ModifyPasswordTimeOfFlagCallback(ModifyPasswordTimeOfFlagStep owner) {
        this.owner = owner;
    }

    @Override
    public void callback(String address, byte[] data) {
        this.owner.model.removeSendTimer();
        // Byte 4 is read unsigned, so the reply must hold at least five bytes. Status 0 stays as
        // success, 1 becomes ERROR_CODE_ADMIN_AUTH_FAILED, 3 becomes
        // ERROR_CODE_KEY_DELETED_OR_EXPIRED and 255 becomes ERROR_CODE_DEVICE_BUSY. Any other
        // value, for example 2, becomes ERROR_CODE_OPERATION_FAIL.
        int code = data[4] & 255;
        if (code != 0) {
            if (code == 1) {
                code = ChErrorCode.ERROR_CODE_ADMIN_AUTH_FAILED;
            } else if (code == 3) {
                code = ChErrorCode.ERROR_CODE_KEY_DELETED_OR_EXPIRED;
            } else if (code == 255) {
                code = ChErrorCode.ERROR_CODE_DEVICE_BUSY;
            } else {
                code = ChErrorCode.ERROR_CODE_OPERATION_FAIL;
            }
        }
        ChSdkCallback.EditPasswordCallback callback = this.owner.callback;
        if (callback != null) {
            callback.onResult(code);
        }
    }

    @Override
    public void onFail(int code) {
        this.owner.model.removeSendTimer();
        ChSdkCallback.SendCmdCallback callback = this.owner.callback;
        if (callback != null) {
            callback.onFail(code);
        }
    }
}
