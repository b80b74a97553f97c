package com.ch.sdk;

/**
 * Queued send action that sends an SSID to the gate. It arms the send timer first, and its errors
 * go through the lock model's failCallback.
 */
class SetSsidTask implements KitModel.SendAction {
    final KitLockModel lockModel;
    final ChSdkCallback.SetLockInfoCallback callback;
    final String ssid;

    SetSsidTask(KitLockModel lockModel, ChSdkCallback.SetLockInfoCallback callback, String ssid) {
        this.lockModel = lockModel;
        this.callback = callback;
        this.ssid = ssid;
    }

    @Override
    public void run() {
        lockModel.setSendTimer(callback);
        ChSdkClient.getClient().gateSetSSID(lockModel.address, ssid, new SetSsidCmdCallback(this));
    }

    @Override
    public void onError(int code) {
        lockModel.failCallback(callback, code);
    }
}
