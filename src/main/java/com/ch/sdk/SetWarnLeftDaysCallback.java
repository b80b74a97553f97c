/*
 * Reply handler for SetWarnLeftDaysStep. It clears the model's send timer and reports the reply's
 * fifth byte, read unsigned and unmapped, to the lock-info callback. A failure code goes to onFail
 * instead. With a null callback, both paths still clear the timer.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class SetWarnLeftDaysCallback implements ICmdCallback {
    final SetWarnLeftDaysStep owner;

    SetWarnLeftDaysCallback(SetWarnLeftDaysStep owner) {
        this.owner = owner;
    }

    @Override
    public void callback(String address, byte[] data) {
        int code = data[4] & 255;
        this.owner.model.removeSendTimer();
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
