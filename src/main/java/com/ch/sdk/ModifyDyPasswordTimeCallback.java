/*
 * Reply handler for ModifyDyPasswordTimeStep. It clears the send timer, then reports the reply's
 * status byte, mapped to an SDK error code, to the step's callback when one is set.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class ModifyDyPasswordTimeCallback implements ICmdCallback {
    final ModifyDyPasswordTimeStep owner;

    ModifyDyPasswordTimeCallback(ModifyDyPasswordTimeStep owner) {
        this.owner = owner;
    }

    @Override
    public void callback(String address, byte[] data) {
        this.owner.model.removeSendTimer();
        // Byte 4 is read unsigned, so the reply must hold at least five bytes. Status 0 passes
        // through as success, 1 becomes ERROR_CODE_ADMIN_AUTH_FAILED, 3 becomes
        // ERROR_CODE_PASSWORD_INVALID and 255 becomes ERROR_CODE_DEVICE_BUSY. Any other value,
        // such as 2, becomes ERROR_CODE_OPERATION_FAIL.
        int code = data[4] & 255;
        if (code != 0) {
            if (code == 1) {
                code = ChErrorCode.ERROR_CODE_ADMIN_AUTH_FAILED;
            } else if (code == 3) {
                code = ChErrorCode.ERROR_CODE_PASSWORD_INVALID;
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
