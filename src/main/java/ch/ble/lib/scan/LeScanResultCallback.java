/*
 * Receives results from the legacy adapter LE scan and drops any that isFilteredOut rejects. It
 * posts the rest to the scanner's main-looper handler as MSG_SCAN_RESULT, carrying the device,
 * rssi and raw record.
 */
package ch.ble.lib.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Message;

class LeScanResultCallback implements BluetoothAdapter.LeScanCallback {
  
  final BluetoothScanner scanner;
  final ScanOption option;
  
  LeScanResultCallback(BluetoothScanner s, ScanOption opt) {
    scanner = s;
    option = opt;
  }
  
  @Override
  public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    final boolean filteredOut = scanner.isFilteredOut(option, device, rssi, scanRecord);
    // Nothing is posted once the listener is cleared, so results arriving after a stop are
    // discarded here.
    if (scanner.handler != null && !filteredOut && scanner.listener != null) {
      Message ms = scanner.handler.obtainMessage();
      ms.what = BluetoothScanner.MSG_SCAN_RESULT;
      ms.obj = device;
      // The record goes into the data bundle under the key dispatchMessage reads; the rssi goes
      // into arg2.
      ms.getData().putByteArray("scanRecord", scanRecord);
      ms.arg1 = 18;
      ms.arg2 = rssi;
      scanner.handler.sendMessage(ms);
    }
  }
}
