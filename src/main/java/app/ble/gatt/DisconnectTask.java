/*
 * Runnable that reports a disconnect with code 11000 to the connection's listener when both a
 * listener and an address exist, then calls cleanUp.
 */
package app.ble.gatt;

import android.text.TextUtils;

class DisconnectTask implements Runnable {
    final GattConnection connection;

    DisconnectTask(GattConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        if (connection.connectListener != null && !TextUtils.isEmpty(connection.getAddress())) {
            connection.connectListener.onDisconnected(connection.getAddress(), 11000);
        }

        connection.cleanUp();
    }
}
