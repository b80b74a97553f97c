/*
 * Reply handler for ResetPasswordStep. The status byte and the full reply are first given to the
 * model's handleDataResponse. Then the send timer is cleared and the unmapped status goes to the
 * callback. Failures only clear the timer and call onFail.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class ResetPasswordCallback implements ICmdCallback {
    final ResetPasswordStep owner;

    ResetPasswordCallback(ResetPasswordStep owner) {
        this.owner = owner;
    }

    @Override
    public void callback(String address, byte[] data) {
        int code = data[4] & 255;
        this.owner.model.handleDataResponse(code, data);
        this.owner.model.removeSendTimer();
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
