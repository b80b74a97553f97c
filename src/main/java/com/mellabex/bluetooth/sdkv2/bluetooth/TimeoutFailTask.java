/*
 * Runnable that, when run, reports a timeout: through FailCallbackUtil with code 0x00CB if a
 * Callback was given, otherwise to listCallback with a fixed message.
 */
package com.mellabex.bluetooth.sdkv2.bluetooth;

import com.mellabex.bluetooth.sdkv2.callback.Callback;
import com.mellabex.bluetooth.sdkv2.callback.ListCallback;
import com.mellabex.bluetooth.sdkv2.utils.FailCallbackUtil;

/**
 * Timeout task runner. Reports a timeout failure to the pending callback.
 */
public class TimeoutFailTask implements Runnable {

    private Callback        callback = null;
    private ListCallback listCallback = null;

    public TimeoutFailTask(Callback callback) {
        this.callback = callback;
    }

    public void run() {

        // callback takes priority; listCallback is reached only when callback is null, and if
        // neither is set run does nothing.
        if (callback != null) {
            FailCallbackUtil util = new FailCallbackUtil();
            util.onFail(callback, 0x00CB, null);
        } else if (listCallback != null) {
            listCallback.onFailed("超时0x00");
        }
    }
}
