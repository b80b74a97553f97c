/*
 * Keeps one GattConnection per device address in a concurrent map and routes each per-device call
 * to it. Calls for an address with no entry return false or do nothing. New connections come only
 * from getOrCreateConnection, which also replaces a stale, unconnected entry; disconnect keeps the
 * entry, while removeDevice closes it and drops it.
 */
package app.ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import ch.ble.lib.listener.OnCharacteristicChangedListener;
import ch.ble.lib.listener.OnConnectResultCallback;
import ch.ble.lib.utils.SdkLogger;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionPool {
    private Context context;
    private Map<String, GattConnection> connections;

    public ConnectionPool(Context context) {
        this.context = context;
        connections = new ConcurrentHashMap<String, GattConnection>();
    }

    private void log(String info) {
        SdkLogger.logInfo("BleConnect", info);
    }

    /**
     * True only when a connection already exists or was just started; the callback is attached
     * afterwards, replacing any earlier one.
     */
    public boolean connect(BluetoothDevice device, OnConnectResultCallback callback) {
        GattConnection connection = getOrCreateConnection(device);
        if (connection != null) {
            connection.setConnectResultCallback(callback);
            return true;
        }

        return false;
    }

    public void disconnect(String address) {
        GattConnection connection = connections.get(address);
        if (connection != null) {
            connection.disconnect();
        }
    }

    public boolean isConnected(String addr) {
        if (connections == null) return false;
        GattConnection connection = connections.get(addr);
        if (connection == null) return false;
        return connection.isConnected();
    }

    public boolean isConnecting(String addr) {
        if (connections == null) return false;
        GattConnection connection = connections.get(addr);
        if (connection == null) return false;
        return connection.isConnecting();
    }

    public void setVerbose(boolean verbose) {

    }

    public void clearConnectCallback(String addr) {
        GattConnection connection = connections.get(addr);
        if (connection == null) return;
        connection.setConnectResultCallback((OnConnectResultCallback) null);
    }

    public void clearNotifyListener(String addr) {
        GattConnection connection = connections.get(addr);
        if (connection != null) {
            connection.setNotifyListener((OnCharacteristicChangedListener) null);
        }
    }

    /**
     * Synchronized so two connects for one address cannot both build a connection. Example: a
     * connected entry is returned unchanged; an unconnected one is disconnected, closed and
     * removed, then rebuilt with a new BleConfig and stored only if connect() returns true,
     * otherwise closed and null is returned.
     */
    private synchronized GattConnection getOrCreateConnection(BluetoothDevice device) {
        GattConnection connection = connections.get(device.getAddress());
        if (connection != null) {
            if (connection.isConnected()) {
                return connection;
            } else {
                connection.disconnect();
                connection.close();
                connections.remove(device.getAddress());
                connection = new GattConnection(context, new BleConfig(), device);
                if (connection.connect()) {
                    connections.put(device.getAddress(), connection);
                    return connection;
                } else {
                    connection.close();
                    return null;
                }
            }

        } else {
            connection = new GattConnection(context, new BleConfig(), device);
            if (connection.connect()) {
                connections.put(device.getAddress(), connection);
                return connection;
            } else {
                connection.close();
            }
        }

        return null;
    }

    public void setNotifyListener(String addr, OnCharacteristicChangedListener listener) {
        GattConnection connection = connections.get(addr);
        if (connection != null) {
            connection.setNotifyListener(listener);
        }
    }

    public void setConnectListener(String addr, OnConnectResultCallback listener) {
        GattConnection connection = connections.get(addr);
        if (connection != null) {
            // A live link keeps its current callback; otherwise the connection is reset before the
            // new callback is set.
            if (connection.isConnected()) return;
            connection.reset();
            connection.setConnectResultCallback(listener);
        }
    }

    public boolean write(String addr, UUID sUuid, UUID cUuid, byte[] value, int writeType) {
        GattConnection connection = connections.get(addr);
        // True means the write was handed to a writable connection; the connection's own write
        // result is not checked.
        if (connection != null && connection.isWritable()) {
            connection.write(sUuid, cUuid, value, writeType);
            return true;
        }

        return false;
    }

    public boolean setConnectionPriority(String addr, int priority) {
        GattConnection connection = connections.get(addr);
        if (connection != null && connection.isConnected()) {
            return connection.setConnectionPriority(priority);
        }
        return false;
    }

    /**
     * Unlike disconnect, this also closes the connection and removes the entry, so a later connect
     * builds a new one.
     */
    public void removeDevice(String address) {
        GattConnection connection = connections.get(address);
        if (connection != null) {
            connection.disconnect();
            connection.close();
            connections.remove(address);
        }
    }
}
