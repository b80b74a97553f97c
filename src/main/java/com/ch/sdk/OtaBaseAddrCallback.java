/*
 * Reply handler for OtaBaseAddrStep's base-address request. It clears the model's send timer and
 * passes the raw reply bytes to the OTA callback's onResult, or the failure code to onFail. A null
 * callback receives nothing, but the timer is still cleared.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class OtaBaseAddrCallback implements ICmdCallback {
    final OtaBaseAddrStep owner;

    OtaBaseAddrCallback(OtaBaseAddrStep owner) {
        this.owner = owner;
    }

    @Override
    public void callback(String address, byte[] data) {
        this.owner.model.removeSendTimer();
        ChSdkCallback.OtaCallback callback = this.owner.callback;
        if (callback != null) {
            callback.onResult(data);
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
