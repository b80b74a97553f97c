/*
 * Carries one xuzu command string. When run, it arms the send timer and sends the string to the
 * model's address, and XuzuCommandCallback handles the reply.
 */
package com.ch.sdk;

class XuzuCommandTask implements KitModel.SendAction {

    final KitLockModel model;
    final ChSdkCallback.SetLockInfoCallback callback;
    final String command;

    XuzuCommandTask(KitLockModel model, ChSdkCallback.SetLockInfoCallback callback, String command) {
        this.model = model;
        this.callback = callback;
        this.command = command;
    }

    @Override
    public void run() {
        model.setSendTimer(callback);
        ChSdkClient.getClient().xuzuCommand(model.address, command, new XuzuCommandCallback(this));
    }

    @Override
    public void onError(int error) {
        // Used in place of run when an earlier step fails, so no timer needs clearing.
        ChSdkCallback.SendCmdCallback cb = this.callback;
        if (cb != null) cb.onFail(error);
    }
}
