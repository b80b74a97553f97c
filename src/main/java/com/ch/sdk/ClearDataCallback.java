/*
 * Handles the reply to a clear-data command. On status 0 with acknowledgement type 0xe0 it
 * replaces the model's deviceData with 32 reply bytes and calls pack. The raw status byte then
 * goes to the callback without being mapped to an error code.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class ClearDataCallback implements ICmdCallback {

    final ClearDataTask task;

    ClearDataCallback(ClearDataTask task) {
        this.task = task;
    }

    @Override
    public void callback(String address, byte[] value) {
        int type = 0xff & value[4];
        int ack_type = 0xff & value[5];
        task.model.removeSendTimer();
        if (type == 0x00 && ack_type == 0xe0) {
            byte[] data = new byte[32];
            // The reply must be at least 52 bytes long, because this copies offsets 20 through 51.
            System.arraycopy(value, 20, data, 0, 32);
            task.model.deviceData = data;
            task.model.pack();
        }
        ChSdkCallback.SetLockInfoCallback cb = task.callback;
        if (cb == null) return;
        cb.onResult(type);
    }

    @Override
    public void onFail(int error) {
        task.model.removeSendTimer();
        ChSdkCallback.SendCmdCallback cb = task.callback;
        if (cb != null) cb.onFail(error);
    }
}
