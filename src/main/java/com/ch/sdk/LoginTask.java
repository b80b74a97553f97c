package com.ch.sdk;

/**
 * Send action that arms the model's send timer and then reports a login result of 0, 0 at once; no
 * command is sent here.
 */
class LoginTask implements KitModel.SendAction {
    final KitLockModel model;
    final ChSdkCallback.LoginResultCallback callback;


    LoginTask(KitLockModel model, ChSdkCallback.LoginResultCallback callback) {
        this.model = model;
        this.callback = callback;
    }


    @Override
    public void run() {
        // nothing is sent (the login came with the connection), so no reply timer is armed
        if (this.callback != null) {
            this.callback.onResult(0, 0);
        }
    }


    /**
     * Reports a queued-send error to the callback, if one was given.
     */
    @Override
    public void onError(int error) {

        if (this.callback != null) {
            this.callback.onFail(error);
        }
    }
}
