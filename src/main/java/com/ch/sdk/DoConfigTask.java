package com.ch.sdk;

/**
 * Queued send action that sends a gate configuration command carrying an SSID. It arms the lock
 * model's send timer first, and DoConfigCmdCallback later removes it.
 */
class DoConfigTask implements KitModel.SendAction {
    final KitLockModel lockModel;
    final ChSdkCallback.SetLockInfoCallback callback;
    final String ssid;

    DoConfigTask(KitLockModel lockModel, ChSdkCallback.SetLockInfoCallback callback, String ssid) {
        this.lockModel = lockModel;
        this.callback = callback;
        this.ssid = ssid;
    }

    @Override
    public void run() {
        lockModel.setSendTimer(callback);
        ChSdkClient.getClient().gateDoConfig(lockModel.address, ssid, new DoConfigCmdCallback(this));
    }

    @Override
    public void onError(int code) {
        lockModel.failCallback(callback, code);
    }
}
