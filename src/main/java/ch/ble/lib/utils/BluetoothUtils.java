/*
 * Static helpers that read, switch on or off, and query a Bluetooth adapter, taking it from the
 * system BluetoothManager when a Context is given. Each helper returns false, or -1 for connection
 * state, when the manager or adapter is null. isEnabled stores its last reading in a shared static
 * flag.
 */
package ch.ble.lib.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class BluetoothUtils{
	/**
	 * Only isEnabled writes this, so it stays false until that method runs with a non-null
	 * adapter.
	 */
	public static boolean bluetoothIsEnabled;


	public static boolean enabled(BluetoothAdapter ba) {
		if (ba == null) return false;
		// enable() only starts the switch-on: true means the request was accepted, not that the
		// adapter is already on.
		return ba.enable();
	}

	public static boolean disable(BluetoothAdapter ba) {
		if (ba == null) return false;
		return ba.disable();
	}

	public static boolean isEnabled(BluetoothAdapter ba) {
		if (ba == null) return false;
		return bluetoothIsEnabled = ba.isEnabled();
	}

	@SuppressLint("MissingPermission")
	public static int getConnectStatus(Context context, BluetoothDevice device){
		BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager != null)
			return bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
		// -1 means no BluetoothManager was available and is not one of the BluetoothProfile state
		// values.
		return -1;
	}

	public static boolean isBluetoothEnabled(Context context) {
		BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager == null) return false;
		return BluetoothUtils.isEnabled(bluetoothManager.getAdapter());
	}

	public static boolean isBluetoothEnabledAndEnabled(Context context) {
		BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager == null) return false;
		BluetoothAdapter adapter = bluetoothManager.getAdapter();
		// If the adapter is already on, return true. Otherwise ask it to turn on and still return
		// false, so a caller sees true only on a later check once the adapter is up.
		if (BluetoothUtils.isEnabled(adapter)) return true;
		else {
			if (adapter != null) adapter.enable();
			return false;
		}
	}

	/**
	 * 判断硬件是否支持BLE
	 *
	 * @param context Context
	 * @return bool
	 */
	public static boolean isBleSupported(Context context) {
		// The short-circuit means the BLE feature is looked up only on API 18 or later.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && //
				context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}
}
