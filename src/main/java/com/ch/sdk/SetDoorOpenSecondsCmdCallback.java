package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

/**
 * Receives the reply to the door-open-seconds command. It converts the device status into an SDK
 * result and updates the lock model only when the device confirms.
 */
class SetDoorOpenSecondsCmdCallback implements ICmdCallback {

    final SetDoorOpenSecondsTask task;

    SetDoorOpenSecondsCmdCallback(SetDoorOpenSecondsTask task) {
        this.task = task;
    }

    @Override
    public void callback(String tag, byte[] bytes) {
        int result = bytes[4] & 0xff;
        task.lockModel.removeSendTimer();
        // 0x00 stores the new seconds, calls pack() and reports 0. 0xFF reports DEVICE_BUSY. Any
        // other status reports OPERATION_FAIL. On any failure the model keeps its previous value.
        switch (result) {
            case 0x00:
                task.lockModel.doorOpenSeconds = task.seconds;
                task.lockModel.pack();
                break;
            case 0xFF:
                result = ChErrorCode.ERROR_CODE_DEVICE_BUSY;
                break;
            default:
                result = ChErrorCode.ERROR_CODE_OPERATION_FAIL;
                break;
        }
        if (task.callback != null) {
            task.callback.onResult(result);
        }
    }

    @Override
    public void onFail(int code) {
        task.lockModel.removeSendTimer();
        if (task.callback != null) {
            task.callback.onFail(code);
        }
    }
}
