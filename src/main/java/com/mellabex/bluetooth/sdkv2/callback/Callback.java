package com.mellabex.bluetooth.sdkv2.callback;

/**
 * Generic result listener: onSuccess carries a typed value and onFailed a failure text.
 */
public interface Callback<T> {
    void onSuccess(T t);

    void onFailed(String string);
}
