/*
 * Holds the arguments of one add-password-user request. When run, it arms the model's send timer
 * with the callback and sends the command to the model's address, and AddPasswordUserCallback
 * handles the reply. When an earlier step fails, onError is called instead of run, so no timer was
 * set and none is cleared.
 */
package com.ch.sdk;

class AddPasswordUserTask implements KitModel.SendAction {

    final KitLockModel model;
    final ChSdkCallback.AddKeyCallback callback;
    final int index;
    final String password;
    final String startDate;
    final String endDate;

    AddPasswordUserTask(KitLockModel model, ChSdkCallback.AddKeyCallback callback, int index, String password, String startDate, String endDate) {
        this.model = model;
        this.callback = callback;
        this.index = index;
        this.password = password;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public void run() {
        model.setSendTimer(callback);
        // The index is passed as the client's userId argument.
        ChSdkClient.getClient().addPasswordUser(model.address, index, password, startDate, endDate, new AddPasswordUserCallback(this));
    }

    @Override
    public void onError(int error) {
        ChSdkCallback.SendCmdCallback cb = this.callback;
        if (cb != null) cb.onFail(error);
    }
}
