package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

/**
 * Handles a one-byte status reply for a set-lock-info command. It holds the lock model and caller
 * directly rather than a task, removes the send timer on both outcomes, and forwards the status or
 * error.
 */
class SetLockInfoCmdCallback2 implements ICmdCallback {
    final KitLockModel lockModel;
    final ChSdkCallback.SetLockInfoCallback callback;

    SetLockInfoCmdCallback2(KitLockModel lockModel, ChSdkCallback.SetLockInfoCallback callback) {
        this.lockModel = lockModel;
        this.callback = callback;
    }

    @Override
    public void callback(String tag, byte[] bytes) {
        lockModel.removeSendTimer();
        if (callback != null) {
            // bytes[4] is passed as a signed byte, so values of 0x80 and above arrive as negative
            // numbers.
            callback.onResult(bytes[4]);
        }
    }

    @Override
    public void onFail(int code) {
        lockModel.removeSendTimer();
        if (callback != null) {
            callback.onFail(code);
        }
    }
}
