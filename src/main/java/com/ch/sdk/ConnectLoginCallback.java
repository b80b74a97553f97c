/*
 * Turns the login result of a ConnectAndAuthStep into either running its queued SendAction or
 * passing it the error. In mode 1 it first calls requestConnection with 1 and defers that choice
 * by 100 ms through ErrorDispatchRunnable. In other modes it decides at once. The lockId is not
 * read.
 */
package com.ch.sdk;

class ConnectLoginCallback implements ChSdkCallback.LoginResultCallback {
    final ConnectAndAuthStep task;

    ConnectLoginCallback(ConnectAndAuthStep task) {
        this.task = task;
    }

    @Override
    public void onFail(int error) {
        KitModel.SendAction next = task.next;
        if (next == null) return;
        next.onError(error);
    }

    @Override
    public void onResult(int error, int lockId) {
        if (task.mode == 1) {
            ChSdkClient.getClient().requestConnection(task.model.address, 1);
            KitModel model = task.model;
            // The model creates its handler lazily, so the handler must exist before the post.
            if (model.mHandler == null) {
                model.initHandler();
            }
            task.model.mHandler.postDelayed(new ErrorDispatchRunnable(this, error), 100);
        } else {
            KitModel.SendAction next = task.next;
            if (next == null) return;
            if (error == 0) {
                next.run();
            } else {
                next.onError(error);
            }
        }
    }
}
