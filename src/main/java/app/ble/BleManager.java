/*
 * Singleton front end for Bluetooth LE: it owns the adapter, a lazily built scanner and a
 * ConnectionPool, and forwards connect, write and listener calls to the pool by device address. A
 * broadcast receiver registered at construction tracks adapter state, updates the shared static
 * flags and passes each on or off change to the scanner, the pool and the listeners. connect
 * either scans first through ScanConnectListener or connects directly, depending on the static
 * scanBeforeConnect flag, which writes, matched scan results and Bluetooth turning on keep
 * changing. init must run before the first getInstance, because construction relies on the stored
 * application context.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.ble.gatt.ConnectionPool;
import ch.ble.lib.listener.OnBluetoothStateChangedListener;
import ch.ble.lib.listener.OnCharacteristicChangedListener;
import ch.ble.lib.listener.OnConnectResultCallback;
import ch.ble.lib.listener.ScanListener;
import ch.ble.lib.scan.BluetoothScanner;
import ch.ble.lib.scan.ScanOption;
import ch.ble.lib.utils.BluetoothUtils;
import ch.ble.lib.utils.SdkLogger;

import java.util.UUID;

public class BleManager {
    /**
     * Static and shared with ScanConnectListener: when true, connect runs a scan of up to 5000
     * first. It is set true on STATE_ON and by addOnceStateListener while Bluetooth is off, and
     * set false by write and by a matched scan result.
     */
    public static       boolean scanBeforeConnect = true;
    /**
     * Cleared when Bluetooth starts turning off or a startScan check fails; only the STATE_ON
     * broadcast sets it true again. ScanConnectListener reads it to decide whether a connect may
     * start.
     */
    public static       boolean bluetoothAvailable = true;
    private static      Context appContext;
    OnBluetoothStateChangedListener stateListener;
    /**
     * Called at most once, on the next on or off change, and then dropped.
     */
    OnBluetoothStateChangedListener onceStateListener;
    ConnectionPool connectionPool;
    private BluetoothAdapter        adapter;
    private BluetoothScanner        scanner;
    private static BleManager instance;

    /**
     * getInstance passes appContext here, so without a prior init both getSystemService and the
     * receiver registration hit a null context and throw a NullPointerException.
     */
    private BleManager(Context context) {
        BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = btManager.getAdapter();
        connectionPool = new ConnectionPool(appContext);
        registerStateReceiver();
    }

    /**
     * The receiver is registered on the application context and is not unregistered anywhere in
     * this class.
     */
    private void registerStateReceiver() {
        StateReceiver stateReceiver = new StateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        appContext.registerReceiver(stateReceiver, filter);
    }

    /**
     * The scanner is built on first use and reused by every later scan.
     */
    private void initScanner() {
        if (scanner != null) return;
        scanner = new BluetoothScanner(adapter);
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the inner check
     * stops two racing threads from each constructing one.
     */
    public static BleManager getInstance() {
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager(appContext);
                }
            }
        }

        return instance;
    }


    /**
     * Fails early with ScanListener's codes for Bluetooth off and BLE unsupported, reporting them
     * through listener.onScanFailed and clearing bluetoothAvailable.
     */
    public boolean startScan(ScanOption scanOption, ScanListener listener) {
        // 检查手机蓝牙是否开启
        if (!BluetoothUtils.isEnabled(adapter)) {
            bluetoothAvailable = false;
            if (listener != null) listener.onScanFailed(ScanListener.SCAN_FAILED_UNENABLED);
            return false;
        }

        // 检查手机是否支持BLE
        if (!BluetoothUtils.isBleSupported(appContext)) {
            bluetoothAvailable = false;
            if (listener != null) listener.onScanFailed(ScanListener.SCAN_FAILED_UNSUPPORTED_BLE);
            return false;
        }

        // The scanner is created only after both checks pass, so a failed check leaves it null.
        initScanner();
        return scanner.startScan(scanOption, listener);
    }

    /**
     * With no scanner yet, stopping does nothing and isScanning below reports false.
     */
    public void stopScan() {
        if (scanner != null) {
            scanner.stopScan();
        }
    }

    public boolean isScanning() {
        if (scanner != null) return scanner.isScanning();
        return false;
    }

    /**
     * Each call gets its own ScanOption, whose scanStatus the listener uses as a one-shot guard so
     * the device is connected at most once per scan.
     */
    public void scanAndConnect(BluetoothDevice device, OnConnectResultCallback callback) {
        ScanOption scanOption = new ScanOption();
        scanOption.setSearchDuration(5000);
        startScan(scanOption, new ScanConnectListener(this, device, scanOption, callback));
    }

    public void setStateListener(OnBluetoothStateChangedListener listener) {
        stateListener = listener;
    }

    public void setScanBeforeConnect(boolean beforeConnect) {
        scanBeforeConnect = beforeConnect;
    }

    public void addOnceStateListener(OnBluetoothStateChangedListener listener) {
        // When Bluetooth is already on, the listener is called at once with true and not stored;
        // otherwise any pending once-listener is dropped, and the new one is kept only if
        // BluetoothUtils.enabled returns true.
        if (!BluetoothUtils.isEnabled(adapter)) {
            scanBeforeConnect = true;
            if (onceStateListener != null) onceStateListener = null;

            if (BluetoothUtils.enabled(adapter)) {
                onceStateListener = listener;
            }
        } else {
            listener.onBluetoothStateChange(true);
        }
    }

    /**
     * Order: scanner, pool, persistent listener, then the once-listener, which is cleared after
     * its call so later changes skip it.
     */
    private void notifyBluetoothState(boolean open) {
        if (scanner != null) {
            scanner.onBluetoothStateChanged(open);
        }

        if (connectionPool != null) {
            connectionPool.setVerbose(open);
        }

        if (stateListener != null) {
            stateListener.onBluetoothStateChange(open);
        }

        if (onceStateListener != null) {
            onceStateListener.onBluetoothStateChange(open);
            onceStateListener = null;
        }


    }

    /**
     * Example: after a write has cleared scanBeforeConnect, connect stops any running scan and
     * goes straight to the pool; after Bluetooth comes back on, it scans for up to 5000 first.
     */
    public void connect(BluetoothDevice device, OnConnectResultCallback callback) {
        if (scanBeforeConnect) scanAndConnect(device, callback);
        else {
            stopScan();
            connectionPool.connect(device, callback);
        }
    }

    public void disconnect(String address) {
        connectionPool.disconnect(address);
    }

    public boolean write(String address, UUID sUuid, UUID cUuid, byte[] value, int writeType) {
        // The flag is cleared before the null check, so even a refused write makes later connect
        // calls skip the pre-scan.
        scanBeforeConnect = false;
        if (value == null) return false;
        return connectionPool.write(address, sUuid, cUuid, value, writeType);
    }

    public void setNotifyListener(String address, OnCharacteristicChangedListener listener) {
        connectionPool.setNotifyListener(address, listener);
    }

    public void setConnectListener(String address, OnConnectResultCallback listener) {
        connectionPool.setConnectListener(address, listener);
    }

    public void clearNotifyListener(String address, OnCharacteristicChangedListener listener) {
        connectionPool.clearNotifyListener(address);
    }

    public void clearConnectCallback(String address) {
        connectionPool.clearConnectCallback(address);
    }

    public boolean setConnectionPriority(String address, int priority) {
        return connectionPool.setConnectionPriority(address, priority);
    }

    public boolean isConnected(String address) {
        if (connectionPool == null) return false;
        return connectionPool.isConnected(address);
    }

    public boolean isConnecting(String address) {
        if (connectionPool == null) return false;
        return connectionPool.isConnecting(address);
    }

    public void clearStateListeners() {
        if (stateListener != null) stateListener = null;
        if (onceStateListener != null) onceStateListener = null;
    }

    public void removeDevice(String address) {
        connectionPool.removeDevice(address);
    }

    private class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    // Listeners are told before bluetoothIsEnabled is cleared; bluetoothAvailable
                    // was already cleared at TURNING_OFF.
                    case BluetoothAdapter.STATE_OFF:
                        SdkLogger.logInfo("STATE_OFF 手机蓝牙关闭");
                        notifyBluetoothState(false);
                        BluetoothUtils.bluetoothIsEnabled = false;
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        SdkLogger.logInfo("STATE_TURNING_OFF 手机蓝牙正在关闭");
                        BluetoothUtils.bluetoothIsEnabled = false;
                        bluetoothAvailable = false;
                        break;
                    case BluetoothAdapter.STATE_ON:
                        // Flags are set before notifying, so listeners reacting to true already
                        // see Bluetooth as available and connect will scan first.
                        SdkLogger.logInfo("STATE_ON 手机蓝牙开启");
                        bluetoothAvailable = true;
                        scanBeforeConnect = true;
                        BluetoothUtils.bluetoothIsEnabled = true;
                        notifyBluetoothState(true);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        SdkLogger.logInfo("STATE_TURNING_ON 手机蓝牙正在开启");
                        break;
                }
            }
        }
    }
}
