/*
 * Connect-result listener that turns a successful connection into a run of the next step. A
 * timeout calls the next step's onError with ERROR_CODE_CONNECT_ERROR, and a disconnect calls it
 * with the disconnect code unchanged. next is used without a null check, so it must be set.
 */
package com.ch.sdk;

import ch.ble.lib.listener.OnConnectResultCallback;

class ConnectResultAdapter implements OnConnectResultCallback {
    final KitLockModel model;
    final KitModel.SendAction next;

    ConnectResultAdapter(KitLockModel model, KitModel.SendAction next) {
        this.model = model;
        this.next = next;
    }

    @Override
    public void onConnectTimeout(String address) {
        next.onError(ChErrorCode.ERROR_CODE_CONNECT_ERROR);
    }

    @Override
    public void onConnected(String address) {
        next.run();
    }

    @Override
    public void onDisconnected(String address, int code) {
        next.onError(code);
    }
}
