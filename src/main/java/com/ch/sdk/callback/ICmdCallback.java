/*
 * Reply hook that gets a device address string and raw bytes, plus the inherited onFail.
 */
package com.ch.sdk.callback;

public interface ICmdCallback extends FailCallback {
    void callback(String address, byte[] data);
}
