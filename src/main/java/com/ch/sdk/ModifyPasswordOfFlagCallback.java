package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

/**
 * Unlike delete, 0x03 here maps to 132002 rather than passing through.
 */
class ModifyPasswordOfFlagCallback implements ICmdCallback {
    final ModifyPasswordOfFlagTask task;

    ModifyPasswordOfFlagCallback(ModifyPasswordOfFlagTask task) {
        this.task = task;
    }

    @Override
    public void callback(String address, byte[] value) {
        task.model.removeSendTimer();
        int type = 0xff & value[4];
        // Success is kept as 0 so callers can test for zero.
        if (type == 0x00) {
            type = 0;
        } else if (type == 0x01) {
            type = 12001;
        } else if (type == 0x03) {
            type = 132002;
        } else if (type == 0xff) {
            type = 11255;
        } else {
            type = 11300;
        }
        ChSdkCallback.EditPasswordCallback cb = task.callback;
        if (cb == null) return;
        cb.onResult(type);
    }

    @Override
    public void onFail(int error) {
        task.model.removeSendTimer();
        ChSdkCallback.SendCmdCallback cb = task.callback;
        if (cb != null) cb.onFail((error));
    }
}
