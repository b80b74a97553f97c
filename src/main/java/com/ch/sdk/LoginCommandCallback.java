/*
 * Passes the reply to a login command to the model. It clears the send timer first, then gives the
 * raw bytes to handleLoginResponse together with the lock code, the caller's callback and the
 * timestamp stored at construction. A failure goes to failCallback after the same timer cleanup.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class LoginCommandCallback implements ICmdCallback {
    final KitLockModel model;
    final String lockCode;
    final ChSdkCallback.LoginResultCallback callback;
    final long timestamp;

    LoginCommandCallback(KitLockModel model, String lockCode, ChSdkCallback.LoginResultCallback callback, long timestamp) {
        this.model = model;
        this.lockCode = lockCode;
        this.callback = callback;
        this.timestamp = timestamp;
    }

    @Override
    public void callback(String address, byte[] value) {
        model.removeSendTimer();
        model.handleLoginResponse(lockCode, value, callback, timestamp);
    }

    @Override
    public void onFail(int error) {
        model.removeSendTimer();
        model.failCallback(callback, error);
    }
}
