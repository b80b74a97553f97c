/*
 * Queued send step that asks the lock for its device information, arming the reply timer first and
 * handing the reply to QueryInfoCmdCallback.
 */
package com.ch.sdk;

class QueryInfoTask implements KitModel.SendAction {
    final KitLockModel model;
    final ChSdkCallback.QueryInfoCallback callback;


    QueryInfoTask(KitLockModel model, ChSdkCallback.QueryInfoCallback callback) {
        this.model = model;
        this.callback = callback;
    }


    @Override
    public void run() {
        model.setSendTimer(callback);
        ChSdkClient.getClient().queryDeviceInfo(model.address, new QueryInfoCmdCallback(this));
    }


    @Override
    public void onError(int error) {
        // A failure is routed through the model's failCallback instead of calling the callback
        // directly.
        model.failCallback(callback, error);
    }
}
