/*
 * Handles the reply to an admin password change. Only on status 0x00 does it store the new
 * password on the model and call pack() and setDeviceData(). In every case the raw status byte
 * goes to the callback.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class ModifyAdminPasswordCmdCallback implements ICmdCallback {
    final ModifyAdminPasswordTask task;


    ModifyAdminPasswordCmdCallback(ModifyAdminPasswordTask task) {
        this.task = task;
    }


    @Override
    public void callback(String value, byte[] parameters) {
        this.task.model.removeSendTimer();
        int status = parameters[4] & 0xFF;
        if (status == 0x00) {
            // The password is set before pack() so the packed state carries the new value.
            this.task.model.adminPassword = this.task.newPassword;
            this.task.model.pack();
            this.task.model.setDeviceData();
        }
        if (this.task.callback != null) {
            this.task.callback.onResult(status);
        }
    }


    @Override
    public void onFail(int error) {
        this.task.model.removeSendTimer();
        if (this.task.callback != null) {
            this.task.callback.onFail(error);
        }
    }
}
