/*
 * Bridges DynamicPasswordCallback results to a ChSdkCallback.CreatePasswordCallback. The password
 * string goes to onResult and failures go to onFail, and both are skipped when no callback was
 * supplied.
 */
package com.ch.sdk;

import com.ch.sdk.callback.DynamicPasswordCallback;

class CreatePasswordRelay implements DynamicPasswordCallback {

    final KitLockModel model;
    final ChSdkCallback.CreatePasswordCallback callback;

    CreatePasswordRelay(KitLockModel model, ChSdkCallback.CreatePasswordCallback callback) {
        this.model = model;
        this.callback = callback;
    }

    @Override
    public void callback(String password) {
        ChSdkCallback.CreatePasswordCallback cb = this.callback;
        if (cb == null) return;
        cb.onResult(password);
    }

    @Override
    public void onFail(int error) {
        ChSdkCallback.SendCmdCallback cb = this.callback;
        if (cb != null) cb.onFail(error);
    }
}
