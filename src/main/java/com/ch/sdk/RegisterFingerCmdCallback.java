/*
 * Reply handler for finger registration. It reads the status, clears the send timer, may schedule
 * a reconnect, then reports a mapped status with bytes 5 and 6 and a finger id. Failures only
 * clear the timer and call onFail.
 */
package com.ch.sdk;

import android.os.Build;

import com.ch.sdk.callback.ICmdCallback;

class RegisterFingerCmdCallback implements ICmdCallback {
    final RegisterFingerTask owner;

    RegisterFingerCmdCallback(RegisterFingerTask owner) {
        this.owner = owner;
    }

    @Override
    public void callback(String address, byte[] data) {
        // Byte 4 holds the status, read unsigned. When a callback is set, the reply needs at least
        // seven bytes, or nine on success, because bytes 7 and 8 are then read too.
        int code = data[4] & 255;
        this.owner.model.removeSendTimer();
        // The finger id is bytes 7 and 8 read as a big-endian unsigned 16-bit value, and only on
        // success. For example, 0x01 and 0x2C give 300. Any other status gives 0.
        int fingerId = code == 0 ? (data[7] & 255) << 8 | data[8] & 255 : 0;
        // On success or a status above 7, and only when the task's mode is 1 on API 21 or later, a
        // reconnect is scheduled after 200 ms.
        if (code == 0 || code > 7) {
            RegisterFingerTask task = this.owner;
            if (task.mode == 1 && Build.VERSION.SDK_INT >= 21) {
                KitModel model = task.model;
                if (model.mHandler == null) {
                    model.initHandler();
                }
                this.owner.model.mHandler.postDelayed(new DelayedConnectTask(this, address), 200L);
            }
        }
        // Statuses 0, 4, 5 and 7 reach the callback unchanged. 3 maps to
        // ERROR_CODE_NOT_SUPPORTED_FINGER, 244 to ERROR_CODE_KEY_FULL_CAPACITY, 250 to
        // ERROR_CODE_FINGER_FULL_CAPACITY, 254 to ERROR_CODE_OPERATION_CANCEL and 255 to
        // ERROR_CODE_DEVICE_BUSY. 8 and any other value map to ERROR_CODE_OPERATION_FAIL.
        if (code != 0 && code != 4 && code != 5 && code != 7) {
            if (code == 3) {
                code = ChErrorCode.ERROR_CODE_NOT_SUPPORTED_FINGER;
            } else if (code != 8) {
                if (code == 244) {
                    code = ChErrorCode.ERROR_CODE_KEY_FULL_CAPACITY;
                } else if (code == 250) {
                    code = ChErrorCode.ERROR_CODE_FINGER_FULL_CAPACITY;
                } else if (code == 254) {
                    code = ChErrorCode.ERROR_CODE_OPERATION_CANCEL;
                } else if (code == 255) {
                    code = ChErrorCode.ERROR_CODE_DEVICE_BUSY;
                } else {
                    code = ChErrorCode.ERROR_CODE_OPERATION_FAIL;
                }
            } else {
                code = ChErrorCode.ERROR_CODE_OPERATION_FAIL;
            }
        }
        ChSdkCallback.RegisterFingerCallback callback = this.owner.callback;
        if (callback != null) {
            callback.onResult(code, data[5] & 255, data[6] & 255, fingerId);
        }
    }

    @Override
    public void onFail(int code) {
        this.owner.model.removeSendTimer();
        ChSdkCallback.SendCmdCallback callback = this.owner.callback;
        if (callback != null) {
            callback.onFail(code);
        }
    }
}
