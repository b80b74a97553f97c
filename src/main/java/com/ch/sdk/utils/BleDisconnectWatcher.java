/*
 * Aborts the upgrade if the link drops during erase or write (state 2 or 3) and the upgrade was
 * not cancelled. The disconnect status then picks the error code inside abort.
 */
package com.ch.sdk.utils;

import ch.ble.lib.listener.OnBleConnectChangedListener;

class BleDisconnectWatcher implements OnBleConnectChangedListener {
    final KitLockOta owner;

    BleDisconnectWatcher(KitLockOta ota) {
        this.owner = ota;
    }

    @Override
    public void onConnectTimeout(String address) {
    }

    @Override
    public void onConnected(String address) {
    }

    @Override
    public void onDisconnected(String address, int status) {
        int state = this.owner.state;
        if (state > 1 && state < 4 && !this.owner.cancelled) {
            this.owner.abort(status);
        }
    }
}
