package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

/**
 * Receives the reply to the sound-sample command. It reads the status byte as an unsigned value
 * from 0 to 255, removes the send timer, and reports that status unchanged.
 */
class PlaySoundSampleCmdCallback implements ICmdCallback {

    final PlaySoundSampleTask task;

    PlaySoundSampleCmdCallback(PlaySoundSampleTask task) {
        this.task = task;
    }

    @Override
    public void callback(String tag, byte[] bytes) {
        int result = bytes[4] & 0xff;
        task.lockModel.removeSendTimer();
        if (task.callback != null) {
            task.callback.onResult(result);
        }
    }

    @Override
    public void onFail(int code) {
        task.lockModel.removeSendTimer();
        if (task.callback != null) {
            task.callback.onFail(code);
        }
    }
}
