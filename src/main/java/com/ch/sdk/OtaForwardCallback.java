/*
 * Command handler that passes OTA reply bytes or failure codes straight to the OTA callback and
 * does nothing when that callback is null. Unlike OtaSendTimerCallback, it never calls
 * removeSendTimer on either path.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class OtaForwardCallback implements ICmdCallback {
    final KitLockModel model;
    final ChSdkCallback.OtaCallback callback;

    OtaForwardCallback(KitLockModel model, ChSdkCallback.OtaCallback callback) {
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
