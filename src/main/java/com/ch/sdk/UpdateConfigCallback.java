/*
 * Reply handler for UpdateConfigOtaStep. It clears the model's send timer and passes the raw reply
 * bytes to the OTA callback, or the failure code to onFail. Unlike UpdateConfigResultCallback, it
 * does not check the status byte and does not change any stored config.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class UpdateConfigCallback implements ICmdCallback {
    final UpdateConfigOtaStep owner;

    UpdateConfigCallback(UpdateConfigOtaStep owner) {
        this.owner = owner;
    }

    @Override
    public void callback(String address, byte[] data) {
        this.owner.model.removeSendTimer();
        ChSdkCallback.OtaCallback callback = this.owner.callback;
        if (callback == null) {
            return;
        }
        callback.onResult(data);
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
