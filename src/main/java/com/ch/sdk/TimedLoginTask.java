package com.ch.sdk;

/**
 * Queued send action for a timed login. It holds a password, a validity window, a mode, a count
 * and an interval. Instead of sending a command itself, it arms the send timer and starts a query
 * on the lock model. AddAdminCheckStep, which is given this task, carries on from that query.
 */
class TimedLoginTask implements KitModel.SendAction {
    final KitLockModel lockModel;
    final ChSdkCallback.LoginResultCallback callback;
    final long startTime;
    final long endTime;
    final String password;
    final int mode;
    final int count;
    final int interval;

    TimedLoginTask(KitLockModel lockModel, ChSdkCallback.LoginResultCallback callback, long startTime, long endTime, String password, int mode, int count, int interval) {
        this.lockModel = lockModel;
        this.callback = callback;
        this.startTime = startTime;
        this.endTime = endTime;
        this.password = password;
        this.mode = mode;
        this.count = count;
        this.interval = interval;
    }

    @Override
    public void run() {
        // The timer value is passed as the product 40 * 600, which is 24000, and comes before the
        // callback here, unlike the other tasks' calls.
        lockModel.setSendTimer(40 * 600, callback);
        lockModel.queryThen(new AddAdminCheckStep(this));
    }

    @Override
    public void onError(int code) {
        lockModel.failCallback(callback, code);
    }
}
