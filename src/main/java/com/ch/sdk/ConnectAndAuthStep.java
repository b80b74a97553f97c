/*
 * First link of a send chain: it loads device data, makes sure the admin is logged in, and then
 * runs the next step or passes it an error. With mode 1 and an existing login, it instead requests
 * a connection and posts a StartTaskRunnable holding this step to run 100 ms later.
 */
package com.ch.sdk;

import android.text.TextUtils;

class ConnectAndAuthStep implements KitModel.SendAction {
    final KitLockModel model;
    final KitModel.SendAction next;
    final int mode;

    ConnectAndAuthStep(KitLockModel model, KitModel.SendAction next, int mode) {
        this.model = model;
        this.next = next;
        this.mode = mode;
    }

    @Override
    public void run() {
        model.ensureDeviceData();
        // Without a stored admin password no login can be tried, so the chain ends with
        // ERROR_CODE_LOGIN_ADMIN_FAIL.
        if (TextUtils.isEmpty(model.adminPassword)) {
            KitModel.SendAction step = next;
            if (step != null) {
                step.onError(ChErrorCode.ERROR_CODE_LOGIN_ADMIN_FAIL);
            }
            return;
        }
        if (model.isLogin()) {
            if (mode == 1) {
                ChSdkClient.getClient().requestConnection(model.address, 1);
                KitModel kit = model;
                // The handler is created lazily, so it must exist before postDelayed is called.
                if (kit.mHandler == null) {
                    kit.initHandler();
                }
                model.mHandler.postDelayed(new StartTaskRunnable(this), 100L);
                return;
            }
            KitModel.SendAction step = next;
            if (step != null) {
                step.run();
            }
        } else {
            KitLockModel m = model;
            // Not logged in: this authenticates with the stored admin password, and the result
            // goes to a ConnectLoginCallback that holds this step.
            m.authAdmin(m.adminPassword, new ConnectLoginCallback(this));
        }
    }

    @Override
    public void onError(int code) {
        KitModel.SendAction step = next;
        if (step != null) {
            step.onError(code);
        }
    }
}
