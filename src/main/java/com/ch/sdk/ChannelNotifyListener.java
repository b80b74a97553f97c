/*
 * Listener that forwards characteristic-changed and characteristic-write events, with their
 * address and bytes, to the client's mChManage.
 */
package com.ch.sdk;

import ch.ble.lib.listener.OnCharacteristicChangedListener;

class ChannelNotifyListener implements OnCharacteristicChangedListener {
    final ChSdkClient client;

    ChannelNotifyListener(ChSdkClient client) {
        this.client = client;
    }

    @Override
    public void onCharacteristicChanged(String address, byte[] data) {
        // mChManage is read again on each event, so events that arrive while it is null are
        // dropped without error.
        if (client.mChManage != null) {
            client.mChManage.handleCharacteristicChanged(address, data);
        }
    }

    @Override
    public void onCharacteristicWrite(String address, byte[] data) {
        if (client.mChManage != null) {
            client.mChManage.handleCharacteristicWrite(address, data);
        }
    }
}
