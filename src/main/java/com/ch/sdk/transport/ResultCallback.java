/*
 * Single-method hook that receives an address string and raw result bytes; unlike ICmdCallback, it
 * has no onFail.
 */
package com.ch.sdk.transport;

public interface ResultCallback {
    void onResult(String address, byte[] data);
}
