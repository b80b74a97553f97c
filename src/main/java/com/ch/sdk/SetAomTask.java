/*
 * Queued send step that sets the lock's always-open mode and daily window. Every requested value
 * is kept in a final field because SetAomCmdCallback copies them into the model only after the
 * lock confirms. run() arms the reply timer and sends the settings.
 */
package com.ch.sdk;

class SetAomTask implements KitModel.SendAction {
    final KitLockModel model;
    final ChSdkCallback.SetLockInfoCallback callback;
    final boolean alwaysOpen;
    /**
     * Sent to the lock as given; the model later stores repeat & 0x7F.
     */
    final int repeat;
    final int startHour;
    final int startMinute;
    final int endHour;
    final int endMinute;


    SetAomTask(KitLockModel model, ChSdkCallback.SetLockInfoCallback callback, boolean alwaysOpen, int repeat, int startHour, int startMinute, int endHour, int endMinute) {
        this.model = model;
        this.callback = callback;
        this.alwaysOpen = alwaysOpen;
        this.repeat = repeat;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
    }


    @Override
    public void run() {
        this.model.setSendTimer(callback);
        ChSdkClient.getClient().setAOM(model.address, alwaysOpen, repeat, this.startHour, this.startMinute, this.endHour, this.endMinute, new SetAomCmdCallback(this));
    }


    @Override
    public void onError(int error) {

        // An error before sending goes to onFail, and the model keeps its previous schedule.
        if (this.callback != null) {
            this.callback.onFail(error);
        }
    }
}
