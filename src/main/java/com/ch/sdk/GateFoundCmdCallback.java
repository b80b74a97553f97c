package com.ch.sdk;

import android.text.TextUtils;

import com.ch.sdk.callback.ICmdCallback;

/**
 * Pulls a text value out of a gate reply and hands it to the caller. No send timer is touched
 * here, so this callback can be used without a task that armed one.
 */
class GateFoundCmdCallback implements ICmdCallback {

    final KitLockModel lockModel;
    final ChSdkCallback.OnGateFoundResult callback;

    GateFoundCmdCallback(KitLockModel lockModel, ChSdkCallback.OnGateFoundResult callback) {
        this.lockModel = lockModel;
        this.callback = callback;
    }

    @Override
    public void callback(String tag, byte[] bytes) {
        int end = 0;
        // Scans from byte 19 down to byte 4 for the last non-zero byte, which trims trailing zero
        // padding. For example, if the last non-zero byte is at index 9, end is 6 and bytes 4 to 9
        // are copied. The reply must be at least 20 bytes long.
        for (int i = 19; i >= 4; i--) {
            if (bytes[i] != 0) {
                end = i - 3;
                break;
            }
        }

        // If bytes 4 to 19 are all zero, nothing is reported, not even a failure.
        if (end <= 0) return;
        byte[] result = new byte[end];
        System.arraycopy(bytes, 4, result, 0, end);
        try {
            // Decoded with the platform default charset.
            String s = new String(result);
            if (callback != null && !TextUtils.isEmpty(s)) {
                callback.onResult(s);
            }
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(int code) {
        if (callback != null) {
            callback.onFail(code);
        }
    }
}
