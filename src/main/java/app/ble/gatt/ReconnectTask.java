/*
 * Runnable whose run only closes the held connection.
 */
package app.ble.gatt;

class ReconnectTask implements Runnable {
    final GattConnection connection;

    ReconnectTask(GattConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        connection.close();
    }
}
