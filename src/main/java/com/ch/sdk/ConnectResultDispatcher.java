/*
 * Client-wide connect listener. Each result is logged, the connection state in mChManage is
 * updated on connect and disconnect but not on timeout, the first pending OnConnectResultCallback
 * is told, and the pending list is cleared. The client's onConnectChange is then called with state
 * 0 for connected, 1 for disconnected or 2 for timeout. On connect, the client's characteristic
 * listener is also registered for notifications. isNeedDisconnectCallback is reset to false after
 * a timeout or a disconnect.
 */
package com.ch.sdk;

import ch.ble.lib.listener.OnConnectResultCallback;

import java.util.List;

class ConnectResultDispatcher implements OnConnectResultCallback {
    final ChSdkClient client;
    /**
     * Raw list shared with the client. Only the element at index 0 is notified, and then the whole
     * list is emptied, so any other waiters are dropped without a call.
     */
    final List pendingCallbacks;

    ConnectResultDispatcher(ChSdkClient client, List pendingCallbacks) {
        this.client = client;
        this.pendingCallbacks = pendingCallbacks;
    }

    @Override
    public void onConnectTimeout(String address) {
        client.log("onConnectTimeout........." + address + client.isNeedDisconnectCallback);
        if (!pendingCallbacks.isEmpty()) {
            ((OnConnectResultCallback) pendingCallbacks.get(0)).onConnectTimeout(address);
            pendingCallbacks.clear();
        }
        client.isNeedDisconnectCallback = false;
        client.onConnectChange(address, 2, 0);
    }

    @Override
    public void onConnected(String address) {
        client.log("onConnected........." + address + client.isNeedDisconnectCallback);
        client.mChManage.setConnectState(address, true);
        ChSdkClient sdk = client;
        sdk.registerNotify(address, sdk.mBleCharacteristicChangedListener);
        if (!pendingCallbacks.isEmpty()) {
            ((OnConnectResultCallback) pendingCallbacks.get(0)).onConnected(address);
            pendingCallbacks.clear();
        }
        client.onConnectChange(address, 0, 0);
    }

    @Override
    public void onDisconnected(String address, int code) {
        client.log("onDisconnected........." + address + client.isNeedDisconnectCallback);
        client.mChManage.setConnectState(address, false);
        if (!pendingCallbacks.isEmpty()) {
            ((OnConnectResultCallback) pendingCallbacks.get(0)).onDisconnected(address, code);
            pendingCallbacks.clear();
        }
        client.onConnectChange(address, 1, code);
        client.isNeedDisconnectCallback = false;
    }
}
