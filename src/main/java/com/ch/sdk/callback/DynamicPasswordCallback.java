/*
 * Receives a password string on success, or an int code through the inherited onFail.
 */
package com.ch.sdk.callback;

public interface DynamicPasswordCallback extends FailCallback {
    void callback(String password);
}
