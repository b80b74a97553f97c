/*
 * Queued send step that asks the lock to mark one record, identified by its id, as saved. The
 * reply goes to MarkRecordSavedCmdCallback.
 */
package com.ch.sdk;

class MarkRecordSavedTask implements KitModel.SendAction {
    final KitLockModel model;
    final ChSdkCallback.SetLockInfoCallback callback;
    final long recordId;


    MarkRecordSavedTask(KitLockModel model, ChSdkCallback.SetLockInfoCallback callback, long recordId) {
        this.model = model;
        this.callback = callback;
        this.recordId = recordId;
    }


    @Override
    public void run() {
        // The timer is armed before sending; both paths in MarkRecordSavedCmdCallback remove it.
        this.model.setSendTimer(callback);
        ChSdkClient.getClient().markRecordSaved(this.model.address, recordId, new MarkRecordSavedCmdCallback(this));
    }


    @Override
    public void onError(int error) {
        this.model.failCallback(this.callback, error);
    }
}
