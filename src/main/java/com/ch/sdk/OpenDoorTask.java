/*
 * Queued send step for opening the door. run() arms the reply timer, signals onReady(), and sends
 * the open command with a request time derived from startTime and timeOffset. OpenDoorCmdCallback
 * handles the reply.
 */
package com.ch.sdk;

import com.ch.sdk.utils.Utils;

class OpenDoorTask implements KitModel.SendAction {
    final KitLockModel model;
    final ChSdkCallback.OpenDoorResultCallback callback;
    final long startTime;
    final long timeOffset;


    OpenDoorTask(KitLockModel model, ChSdkCallback.OpenDoorResultCallback callback, long startTime, long timeOffset) {
        this.model = model;
        this.callback = callback;
        this.startTime = startTime;
        this.timeOffset = timeOffset;
    }


    @Override
    public void run() {
        model.setSendTimer(callback);
        callback.onReady();
        // The reply handler keeps the time the lock reports, not this one.
        long requestTime = Utils.getNowMillisecond(startTime, timeOffset);
        ChSdkClient.getClient().openDoor(model.address, requestTime, new OpenDoorCmdCallback(this));
    }


    @Override
    public void onError(int error) {

        if (this.callback != null) {
            this.callback.onFail(error);
        }
    }
}
