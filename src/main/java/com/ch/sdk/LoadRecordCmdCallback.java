package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

/**
 * Receives the reply to the record-load command. It removes the send timer on both outcomes and
 * passes the raw reply, with the base time, to the lock model's record upload handling.
 */
class LoadRecordCmdCallback implements ICmdCallback {
    final LoadRecordTask task;

    LoadRecordCmdCallback(LoadRecordTask task) {
        this.task = task;
    }

    @Override
    public void callback(String tag, byte[] bytes) {
        task.lockModel.removeSendTimer();
        // base time: 2000-01-01 00:00:00 (UTC+8) in milliseconds
        task.lockModel.notifyRecordUpload(bytes, 946656000000L, task.callback);
    }

    @Override
    public void onFail(int code) {
        task.lockModel.removeSendTimer();
        if (task.callback != null) {
            task.callback.onFail(code);
        }
    }
}
