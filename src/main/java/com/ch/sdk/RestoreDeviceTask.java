/*
 * Queued send step that sends a restore request with the given key; RestoreDeviceCmdCallback maps
 * the reply.
 */
package com.ch.sdk;

class RestoreDeviceTask implements KitModel.SendAction {
    final KitLockModel model;
    final ChSdkCallback.SetLockInfoCallback callback;
    final String restoreKey;


    RestoreDeviceTask(KitLockModel model, ChSdkCallback.SetLockInfoCallback callback, String restoreKey) {
        this.model = model;
        this.callback = callback;
        this.restoreKey = restoreKey;
    }


    @Override
    public void run() {
        // Passes an explicit 24000 timeout to setSendTimer, where the other tasks shown use the
        // single-argument form.
        model.setSendTimer(callback, 24000);
        ChSdkClient.getClient().restoreDevice(model.address, restoreKey, new RestoreDeviceCmdCallback(this));
    }


    @Override
    public void onError(int error) {

        if (this.callback != null) {
            this.callback.onFail(error);
        }
    }
}
