/*
 * Routes unsolicited frames from the lock's notify channel to an OnLockNotifyListener. The command
 * id at byte 3 selects between a silent record upload, handed to the model with a fixed
 * availableTime, and an admin check request, passed on raw. Other ids are ignored.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

/**
 * 锁具通道接收数据进行回调的类
 * 1. 通知错误
 * 2. 通知开锁记录
 * 3. 请求验证管理员密码
 */
class LockNotifyCmdCallback implements ICmdCallback {
    final KitLockModel model;
    final ChSdkCallback.OnLockNotifyListener listener;

    LockNotifyCmdCallback(KitLockModel model, ChSdkCallback.OnLockNotifyListener listener) {
        this.model = model;
        this.listener = listener;
    }

    @Override
    public void callback(String value, byte[] parameters) {
        if (this.listener == null) {
            return;
        }
        // Masking yields 0-255, so ids above 127, such as 191 and 202, compare correctly.
        int cmdId = parameters[3] & 0xFF;
        long availableTime = 946656000000L;
        // 191: 静默上传记录, 202: 请求验证管理员
        if (cmdId == 191) {
            model.notifyRecordSilence(parameters, availableTime, this.listener);
        } else if (cmdId == 202) {
            listener.onBoardReqCheckAdmin(parameters);
        }
    }

    @Override
    public void onFail(int error) {
        // With no listener the failure is dropped too.
        if (this.listener != null) {
            // The channel's own error code is replaced by the generic operation failure.
            listener.onFail(ChErrorCode.ERROR_CODE_OPERATION_FAIL);
        }
    }
}
