/*
 * Handles the reply to setting always-open mode. Only when the lock answers 0x00 does it copy the
 * requested settings from the task into the model and pack it, so the model reflects what the lock
 * accepted. The raw status goes to the callback either way.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class SetAomCmdCallback implements ICmdCallback {
    final SetAomTask task;


    SetAomCmdCallback(SetAomTask task) {
        this.task = task;
    }


    @Override
    public void callback(String value, byte[] parameters) {
        task.model.removeSendTimer();
        int status = parameters[4] & 0xFF;
        if (status == 0x00) {
            task.model.alwaysOpenMode = task.alwaysOpen ? 1 : 0;
            // Only the low 7 bits of repeat are kept, so for example 0xFF is stored as 0x7F.
            task.model.aomRepeat = task.repeat & 0x7F;
            task.model.aomStartHour = task.startHour;
            task.model.aomStartMinute = task.startMinute;
            task.model.aomEndHour = task.endHour;
            task.model.aomEndMinute = task.endMinute;
            task.model.pack();
        }
        if (this.task.callback != null) {
            this.task.callback.onResult(status);
        }
    }


    @Override
    public void onFail(int error) {
        task.model.removeSendTimer();
        if (this.task.callback != null) {
            this.task.callback.onFail(error);
        }
    }
}
