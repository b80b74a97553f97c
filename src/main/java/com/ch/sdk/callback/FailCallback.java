/*
 * Base of ICmdCallback and DynamicPasswordCallback, which reports a failure as a single int code.
 */
package com.ch.sdk.callback;

public interface FailCallback {
    void onFail(int code);
}
