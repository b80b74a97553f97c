/*
 * Second adapter from DynamicPasswordCallback to CreatePasswordCallback, forwarding the password
 * or error code as received.
 */
package com.ch.sdk;

import com.ch.sdk.callback.DynamicPasswordCallback;

class PasswordCallbackForwarder2 implements DynamicPasswordCallback {
    final KitLockModel model;
    final ChSdkCallback.CreatePasswordCallback callback;


    PasswordCallbackForwarder2(KitLockModel model, ChSdkCallback.CreatePasswordCallback callback) {
        this.model = model;
        this.callback = callback;
    }


    @Override
    public void callback(String password) {
        // A null callback makes both methods return without doing anything.
        if (this.callback != null) {
            this.callback.onResult(password);
        }
    }


    @Override
    public void onFail(int error) {

        if (this.callback != null) {
            this.callback.onFail(error);
        }
    }
}
