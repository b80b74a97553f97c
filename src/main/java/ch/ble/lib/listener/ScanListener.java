/*
 * Receives scan start, stop, each result and failure codes.
 */
package ch.ble.lib.listener;

import android.bluetooth.BluetoothDevice;

public interface ScanListener {
  void onScanFailed(int errorCode);
  void onScanResult(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord);
  void onStartScan();
  void onStopScan();
  /**
   * NO_ERROR and codes 1 to 6 share their values with Android's ScanCallback failure codes; the
   * codes from 10000 up lie outside that range.
   */
  int  NO_ERROR = 0;
  int SCAN_FAILED_ALREADY_STARTED = 1;
  int SCAN_FAILED_APPLICATION_REGISTRATION_FAILED = 2;
  int SCAN_FAILED_INTERNAL_ERROR = 3;
  int SCAN_FAILED_FEATURE_UNSUPPORTED = 4;
  int SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES = 5;
  int SCAN_FAILED_SCANNING_TOO_FREQUENTLY = 6;
  int SCAN_FAILED_UNENABLED = 10000;
  int SCAN_FAILED_UNSUPPORTED_BLE = 10002;
  int SCAN_FAILED_UNKNOWN = 10017;
}
