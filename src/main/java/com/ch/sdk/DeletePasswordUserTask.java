/*
 * Carries one delete-password-user request. When run, it arms the send timer and sends the
 * password and index to the model's address, with DeletePasswordUserCallback taking the reply.
 */
package com.ch.sdk;

class DeletePasswordUserTask implements KitModel.SendAction {

    final KitLockModel model;
    final ChSdkCallback.EditPasswordCallback callback;
    final String password;
    final int index;

    DeletePasswordUserTask(KitLockModel model, ChSdkCallback.EditPasswordCallback callback, String password, int index) {
        this.model = model;
        this.callback = callback;
        this.password = password;
        this.index = index;
    }

    @Override
    public void run() {
        model.setSendTimer(callback);
        // The index goes into the client's type parameter.
        ChSdkClient.getClient().deletePasswordUser(model.address, password, index, new DeletePasswordUserCallback(this));
    }

    @Override
    public void onError(int error) {
        // Used instead of run when an earlier step fails, so no timer is pending here.
        ChSdkCallback.SendCmdCallback cb = callback;
        if (cb != null) cb.onFail(error);
    }
}
