/*
 * Handles the reboot reply, which is the last step. On status 0 it records the new firmware
 * version on the model, calls pack, marks the upgrade idle, stops watching the link and reports
 * success. Any other status aborts with the data error code.
 */
package com.ch.sdk.utils;

import com.ch.sdk.ChSdkCallback;

class RebootCallback implements ChSdkCallback.OtaCallback {
    final KitLockOta owner;

    RebootCallback(KitLockOta ota) {
        this.owner = ota;
    }

    @Override
    public void onFail(int error) {
        this.owner.abort(1);
    }

    @Override
    public void onResult(byte[] response) {
        if (this.owner.cancelled) {
            return;
        }
        byte status = response[0];
        this.owner.log(Utils.byteArrayTo16StringArray(response) + "");
        if (status == 0) {
            this.owner.model.fwVersion = this.owner.firmwareVersion;
            this.owner.model.pack();
            // done: a later startUpgrade may run, and the link is no longer watched for it
            this.owner.state = 0;
            this.owner.model.unregisterConnectChangedListener(66);
            if (this.owner.listener == null) return;
            this.owner.listener.onSuccess();
        }else {
            this.owner.abort(0);
        }
        // This runs after either outcome and leaves cancelled false for the next run.
        this.owner.cancelled = false;
    }
}
