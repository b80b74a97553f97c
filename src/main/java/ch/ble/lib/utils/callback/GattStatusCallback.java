/*
 * The final override passes only the address and raw GATT status code to onStatusCode, dropping
 * the BluetoothGatt object.
 */
package ch.ble.lib.utils.callback;

import android.bluetooth.BluetoothGatt;

/**
 * GATT 状态
 */
public abstract class GattStatusCallback extends GattCallback {

	@Override
	public final void onGattStatus(String macAddress, BluetoothGatt mGatt, int status) {
		super.onGattStatus(macAddress, mGatt, status);
		onStatusCode(macAddress, status);
	}

	abstract void onStatusCode(String macAddress, int status);
}
