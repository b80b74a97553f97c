/*
 * Handler that sends OTA reply bytes to the callback's onResult and failure codes to its onFail,
 * each only when the callback is non-null. Neither path calls removeSendTimer, so the model's send
 * timer is not touched here.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class OtaResultCallback implements ICmdCallback {
    final KitLockModel model;
    final ChSdkCallback.OtaCallback callback;

    OtaResultCallback(KitLockModel model, ChSdkCallback.OtaCallback callback) {
        this.model = model;
        this.callback = callback;
    }

    @Override
    public void callback(String address, byte[] data) {
        ChSdkCallback.OtaCallback callback = this.callback;
        if (callback != null) {
            callback.onResult(data);
        }
    }

    @Override
    public void onFail(int code) {
        ChSdkCallback.SendCmdCallback callback = this.callback;
        if (callback != null) {
            callback.onFail(code);
        }
    }
}
