/*
 * Carries one clear-data request and, when run, sends it to the model's address with
 * ClearDataCallback attached.
 */
package com.ch.sdk;

class ClearDataTask implements KitModel.SendAction {

    final KitLockModel model;
    final ChSdkCallback.SetLockInfoCallback callback;
    final int dataType;
    final long timeValue;

    ClearDataTask(KitLockModel model, ChSdkCallback.SetLockInfoCallback callback, int dataType, long timeValue) {
        this.model = model;
        this.callback = callback;
        this.dataType = dataType;
        this.timeValue = timeValue;
    }

    @Override
    public void run() {
        // ClearDataCallback removes this timer on both reply and failure.
        model.setSendTimer(callback);
        ChSdkClient.getClient().clearData(model.address, dataType, timeValue, new ClearDataCallback(this));
    }

    @Override
    public void onError(int error) {
        ChSdkCallback.SendCmdCallback cb = this.callback;
        // Reached when a step before run failed, so no timer needs clearing.
        if (cb != null) cb.onFail(error);
    }
}
