package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

/**
 * Maps the lock's status byte to SDK codes, for example 0x01 to 12001 and 0xff to 11255.
 */
class AddPasswordUserCallback implements ICmdCallback {

    final AddPasswordUserTask task;

    AddPasswordUserCallback(AddPasswordUserTask task) {
        this.task = task;
    }

    @Override
    public void callback(String address, byte[] value) {
        task.model.removeSendTimer();
        int type = 0xff & value[4];
        int Handle = 0;
        if (type == 0x00) {
            // On success bytes 5 and 6 form a big-endian handle, for example 0x01,0x2c gives 300.
            Handle = ((0xff & value[5]) << 8) | (0xff & value[6]);
        } else if (type == 0x01) {
            type = 12001;
        } else if (type == 0x02) {
            type = 13100;
        } else if (type == 0x03) {
            type = 131001;
        } else if (type == 0x04) {
            type = 131002;
        } else if (type == 0xff) {
            type = 11255;
        } else {
            // Any status not listed becomes 11300; Handle stays 0 for every failure.
            type = 11300;
        }
        ChSdkCallback.AddKeyCallback cb = task.callback;
        if (cb == null) return;
        cb.onResult(type, Handle);
    }

    @Override
    public void onFail(int error) {
        task.model.removeSendTimer();
        ChSdkCallback.SendCmdCallback cb = task.callback;
        if (cb != null) cb.onFail((error));
    }
}
