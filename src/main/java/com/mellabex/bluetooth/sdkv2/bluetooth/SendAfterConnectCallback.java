package com.mellabex.bluetooth.sdkv2.bluetooth;

import com.mellabex.bluetooth.sdkv2.callback.Callback;

// Sends the pending data once the connection to the lock succeeds
class SendAfterConnectCallback implements Callback<String> {
    final SearchResultCallback owner;
    SendAfterConnectCallback(SearchResultCallback owner) { this.owner = owner; }
    /**
     * Runs only after connectBlu succeeds, so sendData reuses the scan owner's data and callback
     * unchanged.
     */
    public void onSuccess(String entity) {
        owner.sdk.sendData(owner.data, owner.callback);
    }
    /**
     * A failed connect is reported straight to the caller's callback; nothing is sent.
     */
    public void onFailed(String errorMessage) {
        owner.callback.onFailed(errorMessage);
    }
}
