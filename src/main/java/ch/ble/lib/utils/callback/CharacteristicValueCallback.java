/*
 * Handles only characteristic changes: the final override reads the changed characteristic's value
 * bytes and passes them with the address to onValueChanged, dropping the BluetoothGatt handle.
 */
package ch.ble.lib.utils.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * GATT 特征值
 */
public abstract class CharacteristicValueCallback extends GattCallback {

	@Override
	public final void onCharacteristicChanged(String macAddress, BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
		super.onCharacteristicChanged(macAddress, bluetoothGatt, characteristic);
		onValueChanged(macAddress, characteristic.getValue());
	}

	public abstract void onValueChanged(String macAddress, byte[] value);
}
