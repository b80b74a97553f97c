/*
 * Parses the lock's reply to the open-door command. It clears the reply timer, updates the door
 * state from a hex-string form of the frame, and stores the battery level and lock clock on the
 * model. It then packs the model and reports status, alarm flag, battery and time.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;
import com.ch.sdk.utils.Utils;

class OpenDoorCmdCallback implements ICmdCallback {
    final OpenDoorTask task;


    OpenDoorCmdCallback(OpenDoorTask task) {
        this.task = task;
    }


    @Override
    public void callback(String value, byte[] parameters) {
        task.model.removeSendTimer();
        task.model.updateDoorState(Utils.byteArrayTo16StringArray(parameters));
        task.model.battery = parameters[8] & 0xFF;
        // After masking, the battery byte is 0-255; a value such as 0xC8 (200) is clamped to 100.
        if (task.model.battery > 100) {
            task.model.battery = 100;
        }
        // Byte 9 is the year offset from 2000, and bytes 10-14 are month, day, hour, minute and
        // second. For example, 24, 3, 5, 9, 7, 2 gives 2024-03-05 09:07:02.
        String deviceTime = String.format("%d-%02d-%02d %02d:%02d:%02d", (parameters[9]&0xFF) + 2000, parameters[10], parameters[11], parameters[12], parameters[13], parameters[14]);
        task.model.deviceTime = deviceTime;
        // The time the lock reported, as every other reply that reads the lock's clock keeps it.
        task.model.deviceGotTime = deviceTime;
        task.model.pack();
        if (task.callback != null) {
            // A non-zero byte 5 means there is an unread alarm.
            task.callback.onResult(parameters[4] & 0xFF, parameters[5] != 0, task.model.battery, deviceTime);
        }
    }


    @Override
    public void onFail(int error) {
        task.model.removeSendTimer();
        if (task.callback != null) {
            task.callback.onFail(error);
        }
    }
}
