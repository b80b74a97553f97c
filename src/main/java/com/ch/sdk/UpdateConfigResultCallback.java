/*
 * Reply handler for UpdateLockConfigStep. On success it copies the written value into the model's
 * matching config field and calls pack. It then reports a status mapped to an SDK code.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class UpdateConfigResultCallback implements ICmdCallback {
    final UpdateLockConfigStep owner;

    UpdateConfigResultCallback(UpdateLockConfigStep owner) {
        this.owner = owner;
    }

    @Override
    public void callback(String address, byte[] data) {
        int code = data[4] & 255;
        this.owner.model.removeSendTimer();
        // Only status 0 updates the model. 255 becomes ERROR_CODE_DEVICE_BUSY and any other value
        // becomes ERROR_CODE_OPERATION_FAIL, with the model left untouched.
        if (code == 0) {
            UpdateLockConfigStep step = this.owner;
            int configId = step.configId;
            // Ids 1 and 2 both set user_config_d, 3 sets device_config_d, and 4 and 5 both set
            // system_config_d. Any other id changes no field, but pack still runs.
            if (configId == 1) {
                step.model.user_config_d = step.configValue;
            } else if (configId == 2) {
                step.model.user_config_d = step.configValue;
            } else if (configId == 3) {
                step.model.device_config_d = step.configValue;
            } else if (configId == 4) {
                step.model.system_config_d = step.configValue;
            } else if (configId == 5) {
                step.model.system_config_d = step.configValue;
            }
            this.owner.model.pack();
        } else if (code == 255) {
            code = ChErrorCode.ERROR_CODE_DEVICE_BUSY;
        } else {
            code = ChErrorCode.ERROR_CODE_OPERATION_FAIL;
        }
        ChSdkCallback.SetLockInfoCallback callback = this.owner.callback;
        if (callback == null) {
            return;
        }
        callback.onResult(code);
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
