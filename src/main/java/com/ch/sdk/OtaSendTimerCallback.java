package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

/**
 * OTA handler that clears the timer on a reply but re-arms it on failure before reporting.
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
        // The timer is restarted here rather than removed, so a timeout can still follow this
        // onFail.
        model.setSendTimer(this.callback);
        ChSdkCallback.SendCmdCallback callback = this.callback;
        if (callback != null) {
            callback.onFail(code);
        }
    }
}
