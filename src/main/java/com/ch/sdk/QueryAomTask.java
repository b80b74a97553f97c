/*
 * Queued send step that queries the lock's always-open schedule. run() arms the reply timer and
 * sends the query, and QueryAomCmdCallback parses the answer into the model.
 */
package com.ch.sdk;

class QueryAomTask implements KitModel.SendAction {
    final KitLockModel model;
    final ChSdkCallback.QueryAOMCallback callback;


    QueryAomTask(KitLockModel model, ChSdkCallback.QueryAOMCallback callback) {
        this.model = model;
        this.callback = callback;
    }


    @Override
    public void run() {
        this.model.setSendTimer(callback);
        ChSdkClient.getClient().queryAOM(model.address, new QueryAomCmdCallback(this));
    }


    @Override
    public void onError(int error) {
        // An error before sending bypasses the timer and goes straight to onFail.
        if (this.callback != null) {
            this.callback.onFail(error);
        }
    }
}
