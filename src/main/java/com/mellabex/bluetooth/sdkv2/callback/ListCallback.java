package com.mellabex.bluetooth.sdkv2.callback;

import java.util.List;

/**
 * Listener that gets a list of results on success, or a failure string.
 */
public interface ListCallback<T> {
    void onSuccess(List<T> list);

    void onFailed(String string);
}
