/*
 * Adapts a DynamicPasswordCallback to the caller's CreatePasswordCallback. A generated password
 * goes to onResult and an error code to onFail, each only when the callback is not null. No send
 * timer is touched.
 */
package com.ch.sdk;

import com.ch.sdk.callback.DynamicPasswordCallback;

class CreatePasswordForwarder implements DynamicPasswordCallback {
    final KitLockModel model;
    final ChSdkCallback.CreatePasswordCallback callback;

    CreatePasswordForwarder(KitLockModel model, ChSdkCallback.CreatePasswordCallback callback) {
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
