/*
 * Login command handler that clears the model's send timer on every outcome. A reply is then
 * handed to handleLoginResponse with null, the data, the callback and 0L, and a failure code is
 * handed to failCallback.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class LoginResultCallback implements ICmdCallback {
    final KitLockModel model;
    final ChSdkCallback.LoginResultCallback callback;

    LoginResultCallback(KitLockModel model, ChSdkCallback.LoginResultCallback callback) {
        this.model = model;
        this.callback = callback;
    }

    @Override
    public void callback(String address, byte[] data) {
        model.removeSendTimer();
        model.handleLoginResponse(null, data, callback, 0L);
    }

    @Override
    public void onFail(int code) {
        model.removeSendTimer();
        model.failCallback(callback, code);
    }
}
