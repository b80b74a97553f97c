/*
 * Extends ICmdCallback with onUploading for a byte list and onComplete with a boolean flag, both
 * keyed by address.
 */
package com.ch.sdk.callback;

public interface ReadUserListCallbackI extends ICmdCallback {
    void onUploading(String address, byte[] list);
    void onComplete(String address, boolean isFinish);
}
