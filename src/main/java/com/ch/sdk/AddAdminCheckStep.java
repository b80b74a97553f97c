/*
 * Send step that creates an admin on the owning TimedLoginTask's lock model unless one already
 * exists. Failures from an earlier step in the chain go to that task's callback.
 */
package com.ch.sdk;

class AddAdminCheckStep implements KitModel.SendAction {
    final TimedLoginTask owner;

    AddAdminCheckStep(TimedLoginTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TimedLoginTask task = this.owner;
        KitLockModel h = task.lockModel;
        // When an admin already exists, the step ends by calling onFail, and createAdminAt is not
        // called.
        if (h.hasAdmin) {
            task.callback.onFail(ChErrorCode.ERROR_CODE_ADMIN_ALREADY_EXISTED);
        } else {
            h.createAdminAt(task.startTime, task.endTime, task.password, task.mode, task.count, task.interval, task.callback);
        }
    }

    @Override
    public void onError(int code) {
        owner.callback.onFail(code);
    }
}
