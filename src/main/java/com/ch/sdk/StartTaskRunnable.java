/*
 * Runs a ConnectAndAuthStep's queued action when posted, and never reports an error.
 */
package com.ch.sdk;

class StartTaskRunnable implements Runnable {
    final ConnectAndAuthStep task;

    StartTaskRunnable(ConnectAndAuthStep task) {
        this.task = task;
    }

    @Override
    public void run() {
        KitModel.SendAction next = task.next;
        if (next == null) return;
        next.run();
    }
}
