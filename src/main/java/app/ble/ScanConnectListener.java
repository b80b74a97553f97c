/*
 * Turns a scan into a single connect attempt for one device: a matching scan result, the end of
 * the scan or a scan failure can each start the connect through the manager's pool. All three
 * share the ScanOption's scanStatus, set to 1 just before connecting, so whichever arrives first
 * wins and the others return.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Build;

import ch.ble.lib.listener.OnConnectResultCallback;
import ch.ble.lib.listener.ScanListener;
import ch.ble.lib.scan.ScanOption;
import ch.ble.lib.utils.SdkLogger;

class ScanConnectListener implements ScanListener {
    final BleManager manager;
    final BluetoothDevice device;
    final ScanOption scanOption;
    final OnConnectResultCallback callback;

    ScanConnectListener(BleManager manager, BluetoothDevice device, ScanOption scanOption, OnConnectResultCallback callback) {
        this.manager = manager;
        this.device = device;
        this.scanOption = scanOption;
        this.callback = callback;
    }

    @Override
    public void onStartScan() {
    }

    @Override
    public void onStopScan() {
        SdkLogger.logInfo(String.format("onStopScan scan and connect .....,%d ,%s", scanOption.scanStatus, BleManager.bluetoothAvailable));
        // scanStatus 1: the connect attempt has already been started
        if (scanOption.scanStatus != 1 && BleManager.bluetoothAvailable) {
            scanOption.scanStatus = 1;
            manager.connectionPool.connect(device, callback);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        SdkLogger.logInfo(String.format("onScanFailed scan and connect .....,%d ,%s ,%d ", scanOption.scanStatus, BleManager.bluetoothAvailable, errorCode));
        if (scanOption.scanStatus == 1) {
            return;
        }
        // Bluetooth off or BLE unsupported: no connect can start, and the caller is told
        if (!BleManager.bluetoothAvailable || errorCode == SCAN_FAILED_UNENABLED || errorCode == SCAN_FAILED_UNSUPPORTED_BLE) {
            callback.onDisconnected(device.getAddress(), errorCode);
            return;
        }
        // Any other scan error still leads to a direct connect without a scan match.
        scanOption.scanStatus = 1;
        manager.connectionPool.connect(device, callback);
    }

    @Override
    public void onScanResult(BluetoothDevice dev, int rssi, byte[] scanRecord) {
        // Below API level 18 results are ignored, leaving the connect to onStopScan or
        // onScanFailed.
        if (Build.VERSION.SDK_INT < 18) {
            return;
        }

        String address = dev.getAddress();
        if (address.equals(device.getAddress())) {
            if (scanOption.scanStatus == 1) {
                return;
            }
            // The status is set before stopScan, so a stop callback that follows does not connect
            // a second time.
            scanOption.scanStatus = 1;
            manager.stopScan();
            manager.connectionPool.connect(dev, callback);
            BleManager.scanBeforeConnect = false;
        }
    }
}
