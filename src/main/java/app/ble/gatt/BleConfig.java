/*
 * Mutable per-connection settings; ConnectionPool gives each new GattConnection a fresh instance
 * holding these defaults.
 */
package app.ble.gatt;

public class BleConfig {
    public static final int DEFAULT_WRITE_INTERVAL  = 300;

    public static final int DEFAULT_SCAN_TIMEOUT    = 19000;

    private static final int DEFAULT_CONNECT_TIMEOUT = 2000;

    private static final int DEFAULT_DISCOVER_TIMEOUT = 1500;
    private static final int DEFAULT_OFFSET = 0;
    private static final int DEFAULT_INDEX = 0;

    /**
     * Stays 0 until setMtu is called; no other value is chosen here.
     */
    private int mtu  = 0;
    /**
     * Initialised from DEFAULT_INDEX, so it starts at 0.
     */
    private int retryCount = DEFAULT_INDEX;
    private int scanTimeout = DEFAULT_SCAN_TIMEOUT;
    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private int discoverTimeout   = DEFAULT_DISCOVER_TIMEOUT;
    private boolean autoReconnect = true;
    /**
     * A new config reports connected as true until setConnected changes it.
     */
    private boolean connected = true;

    public int getMtu() {
        return mtu;
    }

    public int getScanTimeout() {
        return scanTimeout;
    }

    public int getDiscoverTimeout() {
        return discoverTimeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The setters do no range checks; zero or negative values are stored as given.
     */
    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    public void setScanTimeout(int scanTimeout) {
        this.scanTimeout = scanTimeout;
    }

    public void setDiscoverTimeout(int discoverTimeout) {
        this.discoverTimeout = discoverTimeout;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
