/*
 * Queued send action that asks the device to create an admin automatically. It carries the admin's
 * type, name, validity window and six option values to the client call. The current time is taken
 * within startTime and endTime at send time, and that value goes both to the device and to
 * AutoCreateAdminCmdCallback.
 */
package com.ch.sdk;

import com.ch.sdk.utils.Utils;

class AutoCreateAdminTask implements KitModel.SendAction {
    final KitLockModel lockModel;
    final ChSdkCallback.LoginResultCallback callback;
    final long startTime;
    final long endTime;
    final int adminType;
    final String adminName;
    final int option1;
    final int option2;
    final int option3;
    final int option4;
    final int option5;
    final int option6;

    AutoCreateAdminTask(KitLockModel lockModel, ChSdkCallback.LoginResultCallback callback, long startTime, long endTime, int adminType, String adminName, int option1, int option2, int option3, int option4, int option5, int option6) {
        this.lockModel = lockModel;
        this.callback = callback;
        this.startTime = startTime;
        this.endTime = endTime;
        this.adminType = adminType;
        this.adminName = adminName;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
        this.option5 = option5;
        this.option6 = option6;
    }

    @Override
    public void run() {
        lockModel.setSendTimer(callback);
        // Computed once and reused for the command and its callback; calling getNowMillisecond
        // twice could give the callback a different value from the one the device received.
        long time = Utils.getNowMillisecond(startTime, endTime);
        ChSdkClient.getClient().autoCreateAdmin(lockModel.address, time, adminType, adminName, option1, option2, option3, option4, option5, option6, new AutoCreateAdminCmdCallback(this, time));
    }

    @Override
    public void onError(int code) {
        lockModel.failCallback(callback, code);
    }
}
