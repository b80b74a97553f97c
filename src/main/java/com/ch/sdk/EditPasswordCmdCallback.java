/*
 * Reply handler for the dynamic password change started by ModifyDyPasswordStep. It clears the
 * model's send timer, then passes the reply's fifth byte, read unsigned as 0 to 255, straight to
 * the step's callback without mapping it to an SDK code. A failure code goes to onFail instead.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class EditPasswordCmdCallback implements ICmdCallback {
    final ModifyDyPasswordStep owner;

    EditPasswordCmdCallback(ModifyDyPasswordStep owner) {
        this.owner = owner;
    }

    @Override
    public void callback(String address, byte[] data) {
        this.owner.model.removeSendTimer();
        int code = data[4] & 255;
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
