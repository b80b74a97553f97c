package com.ch.sdk;

/**
 * Queued send action that asks the device to play the sound identified by soundId. The reply is
 * handled by PlaySoundSampleCmdCallback.
 */
class PlaySoundSampleTask implements KitModel.SendAction {
    final KitLockModel lockModel;
    final ChSdkCallback.SetLockInfoCallback callback;
    final int soundId;

    PlaySoundSampleTask(KitLockModel lockModel, ChSdkCallback.SetLockInfoCallback callback, int soundId) {
        this.lockModel = lockModel;
        this.callback = callback;
        this.soundId = soundId;
    }

    @Override
    public void run() {
        // Unlike most tasks here, this one passes 8000 as an extra argument to setSendTimer.
        lockModel.setSendTimer(callback, 8000);
        ChSdkClient.getClient().playSoundSample(lockModel.address, soundId, new PlaySoundSampleCmdCallback(this));
    }

    @Override
    public void onError(int code) {
        if (callback != null) {
            callback.onFail(code);
        }
    }
}
