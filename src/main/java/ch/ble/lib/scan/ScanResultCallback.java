/*
 * Receives API 21 and later scan callbacks for BluetoothScanner. It forwards each result that
 * passes isFilteredOut, and each failure, to the scanner's main-looper handler as a Message.
 */
package ch.ble.lib.scan;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Message;

import ch.ble.lib.utils.SdkLogger;

class ScanResultCallback extends ScanCallback {
  
  final BluetoothScanner scanner;
  final ScanOption option;
  
  ScanResultCallback(BluetoothScanner s, ScanOption opt) {
    scanner = s;
    option = opt;
  }
  
  @Override
  public void onScanFailed(int errorCode) {
    super.onScanFailed(errorCode);
    // scanning is reset here on the callback thread, before the failure message is handled on the
    // main thread.
    scanner.scanning = false;
    SdkLogger.logInfo("BluetoothScan", "扫描失败，错误码：" + errorCode);
    if (scanner.handler != null && scanner.listener != null) {
      Message ms = scanner.handler.obtainMessage();
      ms.what = BluetoothScanner.MSG_SCAN_FAILED;
      // The platform code is offset by 10010 before it reaches the listener; for example, code 2
      // arrives as 10012.
      ms.arg2 = errorCode + 10010;
      scanner.handler.sendMessage(ms);
    }

  }
  
  @Override
  public void onScanResult(int callbackType, ScanResult result) {
    super.onScanResult(callbackType, result);
    final boolean filteredOut = scanner.isFilteredOut(option, result.getDevice(), result.getRssi(), BluetoothScanner.recordBytes(result));
    if (scanner.handler != null && !filteredOut && scanner.listener != null) {
      Message ms = scanner.handler.obtainMessage();
      ms.what = BluetoothScanner.MSG_SCAN_RESULT;
      // The whole ScanResult travels in obj; dispatchMessage unpacks the device, rssi and record
      // on the main thread.
      ms.obj = result;
      ms.arg1 = 21;
      ms.arg2 = callbackType;
      scanner.handler.sendMessage(ms);
    }
  }
}
