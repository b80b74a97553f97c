/*
 * Runs on the model's handler after ConnectLoginCallback's 100 ms delay. It runs the step's queued
 * action for code 0, passes any other code to the action's onError, and does nothing when no
 * action is queued.
 */
package com.ch.sdk;

class ErrorDispatchRunnable implements Runnable {
    final ConnectLoginCallback connectListener;
    final int resultCode;

    ErrorDispatchRunnable(ConnectLoginCallback connectListener, int resultCode) {
        this.connectListener = connectListener;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        KitModel.SendAction next = this.connectListener.task.next;
        if (next == null) return;
        if (this.resultCode == 0) {
            next.run();
        } else {
            next.onError(this.resultCode);
        }
    }
}
