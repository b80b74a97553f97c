/*
 * Both paths call removeSendTimer first, before the OTA callback receives the raw reply bytes or
 * the failure code. When the callback is null, the timer is still cleared and nothing else
 * happens.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

/**
 * OTA handler that clears the timer on a reply or a failure before reporting.
 */
class OtaSendTimerCallback implements ICmdCallback {
    final KitLockModel model;
    final ChSdkCallback.OtaCallback callback;

    OtaSendTimerCallback(KitLockModel model, ChSdkCallback.OtaCallback callback) {
        this.model = model;
        this.callback = callback;
    }

    @Override
    public void callback(String address, byte[] data) {
        model.removeSendTimer();
        ChSdkCallback.OtaCallback callback = this.callback;
        if (callback != null) {
            callback.onResult(data);
        }
    }

    @Override
    public void onFail(int code) {
        model.removeSendTimer();
        ChSdkCallback.SendCmdCallback callback = this.callback;
        if (callback != null) {
            callback.onFail(code);
        }
    }
}
