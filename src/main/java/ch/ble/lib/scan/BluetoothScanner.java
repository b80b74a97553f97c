/*
 * Runs one Bluetooth LE scan at a time. On API 21 and later it uses the platform
 * BluetoothLeScanner; below that it uses the adapter's older LE scan. The callback objects filter
 * each result on the platform's thread and post it as a Message to a handler on the main looper,
 * so dispatchMessage delivers posted results and failures on the main thread. An optional duration
 * posts a delayed stop message, and stopScan or onBluetoothStateChanged removes pending messages
 * and drops the listener.
 */
package ch.ble.lib.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import ch.ble.lib.listener.ScanListener;
import ch.ble.lib.utils.BluetoothUtils;
import ch.ble.lib.utils.SdkLogger;

import java.lang.ref.WeakReference;

public class BluetoothScanner {
  
  private static final String TAG = "BluetoothScan";
  /**
   * Message codes shared with the callback classes, which post them to handler.
   */
  static final int MSG_SCAN_RESULT = 10;
  static final int MSG_SCAN_FAILED = 11;
  private static final int MSG_STOP_SCAN = 12;

  private BluetoothAdapter.LeScanCallback leCallback;
  private ScanCallback scanCallback;
  private BluetoothAdapter adapter;
  private BluetoothLeScanner leScanner;

  /**
   * Package-visible so the callbacks can post to it.
   */
  Handler handler;
  /**
   * Set by startScan; cleared by stopScan, onBluetoothStateChanged and a platform scan failure.
   */
  boolean scanning = false;
  /**
   * Set for each scan and set to null on stop; the callbacks post nothing while it is null, so a
   * stale listener gets no later results.
   */
  ScanListener listener;
  
  public BluetoothScanner(BluetoothAdapter adapter) {
    this.adapter = adapter;
    if (Build.VERSION.SDK_INT >= 21) {
      leScanner = this.adapter.getBluetoothLeScanner();
    }
    // The main looper runs dispatchMessage on the main thread. The weak reference inside
    // ScanHandler lets a scanner be collected even while messages are still queued.
    handler = new BluetoothScanner.ScanHandler(this, Looper.getMainLooper());
  }
  
  public void stopScan() {
    // When no scan runs, only the listener is dropped, with no onStopScan call.
    if (!scanning) {
      if (listener != null) {
        listener = null;
      }
      return;
    }
    SdkLogger.logInfo("stopscan。。。。。。。");
    scanning = false;
    // With Bluetooth off, the platform scan is not asked to stop. The listener is dropped without
    // onStopScan, queued messages are removed and the callback reference is cleared.
    if (!BluetoothUtils.isEnabled(adapter)) {
      if (listener != null) {
        listener = null;
      }
      if (handler != null) {
        handler.removeCallbacksAndMessages(null);
      }
      if (scanCallback != null) {
          scanCallback = null;
      }
      if (scanCallback != null) {
          scanCallback = null;
      }
      return;
    }

    // Stops through the same API the scan was started with, chosen by the same SDK check as
    // startScan.
    if (Build.VERSION.SDK_INT >= 21) {
      if (scanCallback != null) {
        leScanner.stopScan(scanCallback);
        scanCallback = null;
      }
    } else if (leCallback != null) {
      adapter.stopLeScan(leCallback);
      leCallback = null;
    }

    if (listener != null) {
      listener.onStopScan();
      listener = null;
    }

    // Removes a pending timed stop and any results not yet delivered.
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }

  }
  
  public boolean startScan(ScanOption option, ScanListener listener) {
    // Stopping first notifies the old listener and removes its queued messages. Doing this after
    // posting the new timer would remove that timer as well.
    if (scanning) {
      stopScan();
    }
    scanning = true;
    final int duration = option.getSearchDuration();
    final int scanMode = option.getSearchType();
    // The duration is in milliseconds; the default of -1, or 0, means the scan runs until
    // stopScan. For example, 10000 posts MSG_STOP_SCAN ten seconds later.
    if (duration > 0) {
      handler.sendEmptyMessageDelayed(MSG_STOP_SCAN, duration);
    }

    this.listener = listener;
    if (listener != null) {
      listener.onStartScan();
    }

    if (Build.VERSION.SDK_INT >= 21) {
      // the adapter has no LE scanner while Bluetooth is off, so one made then has none
      if (leScanner == null) {
        leScanner = adapter.getBluetoothLeScanner();
      }
      scanCallback = new ScanResultCallback(this, option);
      ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(scanMode).build();
      // With a null filter list, every result reaches ScanResultCallback, which applies
      // isFilteredOut. Failures arrive later through its onScanFailed.
      leScanner.startScan(null, scanSettings, scanCallback);
      return true;
    }
    // Before API 21 the search type is not used.
    leCallback = new LeScanResultCallback(this, option);
    boolean result = adapter.startLeScan(leCallback);
    // On a refused start the listener gets onScanFailed with SCAN_FAILED_UNKNOWN, then onStopScan
    // from stopScan, and false is returned.
    if (!result) {
      SdkLogger.logInfo(TAG, "扫描失败，请稍后重试");
      if (this.listener != null) {
        this.listener.onScanFailed(ScanListener.SCAN_FAILED_UNKNOWN);
      }
      stopScan();
    }

    return result;

  }
  
  /**
   * True for every device but those whose name contains the text below, ignoring case; callers
   * forward only the others, so unnamed and all other devices are dropped.
   */
  final boolean isFilteredOut(ScanOption option, BluetoothDevice device, int rssi, byte[] scanRecord) {
    if (TextUtils.isEmpty(device.getName()))
      return true;
    if (device.getName().toLowerCase().contains("xiaolan"))
      return false;
    return true;
  }
  
  private void dispatchMessage(Message msg) {
    switch (msg.what) {
      case MSG_SCAN_FAILED:
        // The listener is cleared before stopScan, so it gets onScanFailed but no onStopScan. When
        // ScanResultCallback has already reset scanning, stopScan just returns.
        if (listener != null) {
          listener.onScanFailed(msg.arg2);
          listener = null;
        }
        stopScan();
        break;
      case MSG_SCAN_RESULT:
        if (listener != null) {
          // The SDK check matches the callback that posted the message. On API 21 and later it is
          // a ScanResult in obj; otherwise obj holds the device, arg2 the rssi and the data bundle
          // the record.
          if (Build.VERSION.SDK_INT >= 21) {
            final ScanResult result = (ScanResult) msg.obj;
            listener.onScanResult(result.getDevice(), result.getRssi(), recordBytes(result));
          } else {
            listener.onScanResult((BluetoothDevice) msg.obj, msg.arg2, msg.getData().getByteArray("scanRecord"));
          }
        }
        break;

      case MSG_STOP_SCAN:
        stopScan();
        break;
      default:
        break;
    }
  }
  
  /** The result's scan record as bytes, null when it came without one, as the platform allows. */
  static byte[] recordBytes(ScanResult result) {
    return result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
  }

  public boolean isScanning() {
    return scanning;
  }
  
  /**
   * With false, queued messages are removed and a scanning listener gets onStopScan before being
   * dropped. In both cases scanning is reset without any stop call to the platform scanner.
   */
  public void onBluetoothStateChanged(boolean bAutoScanning) {
    if (!bAutoScanning) {
      if (handler != null) {
        handler.removeCallbacksAndMessages(null);
      }
      if (listener != null) {
        if (scanning) {
          listener.onStopScan();
        }

        listener = null;
      }
    }

    scanning = false;
  }

  public static class ScanHandler extends Handler {
    private WeakReference<Object> scannerRef;

    public ScanHandler(Object sc, Looper l) {
      super(l);
      this.scannerRef = new WeakReference<Object>(sc);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Null once the scanner has been collected; the message is then dropped.
      BluetoothScanner scanner = (BluetoothScanner) this.scannerRef.get();
      if (scanner != null) {
        scanner.dispatchMessage(msg);
      }

    }
  }
}
