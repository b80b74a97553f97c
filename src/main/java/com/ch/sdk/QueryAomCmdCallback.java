/*
 * Reads the lock's reply to the always-open-mode query. On status 0x00 it copies the mode flag,
 * repeat value and start and end times into the model, packs it and reports them. On any other
 * status it reports the status with zeros.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class QueryAomCmdCallback implements ICmdCallback {
    final QueryAomTask task;


    QueryAomCmdCallback(QueryAomTask task) {
        this.task = task;
    }


    @Override
    public void callback(String value, byte[] parameters) {
        int status = parameters[4] & 0xFF;
        // The timer is cleared before the null-callback return, so a query without a callback
        // still stops waiting. In that case the model is not updated.
        task.model.removeSendTimer();
        if (this.task.callback == null) {
            return;
        }
        if (status == 0x00) {
            // Only bit 0x08 of byte 5 decides the mode; for example, 0x0C gives 1 and 0x04 gives
            // 0.
            task.model.alwaysOpenMode = (parameters[5] & 0x08) != 0 ? 1 : 0;
            task.model.aomRepeat = parameters[6];
            task.model.aomStartHour = parameters[7];
            task.model.aomStartMinute = parameters[8];
            task.model.aomEndHour = parameters[9];
            task.model.aomEndMinute = parameters[10];
            task.model.pack();
            this.task.callback.onResult(status, (parameters[5] & 0x08) != 0, parameters[6], parameters[7], parameters[8], parameters[9], parameters[10]);
        } else {
            this.task.callback.onResult(status, false, 0, 0, 0, 0, 0);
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
