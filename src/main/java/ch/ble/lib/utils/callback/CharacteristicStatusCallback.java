/*
 * Passes the characteristic's current value bytes and the status to onStatusWithValue instead of
 * the characteristic object. The override is final, so subclasses implement only that method.
 */
package ch.ble.lib.utils.callback;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * GATT 特征状态
 */
public abstract class CharacteristicStatusCallback extends GattCallback {

	@Override
	public final void onCharacteristicStatus(String macAddress, BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicStatus(macAddress, characteristic, status);
		onStatusWithValue(macAddress, status, characteristic.getValue());
	}

	abstract void onStatusWithValue(String macAddress, int status, byte[] value);
}
