package ch.ble.lib.utils.callback;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * GATT 特征状态
 */
public abstract class CharacteristicStatusCallback extends GattCallback {

	@Override
	public final void onCharacteristicStatus(String gatt, BluetoothGattCharacteristic characteristicVon, int sta) {
		super.onCharacteristicStatus(gatt, characteristicVon, sta);
		onStatusWithValue(gatt, sta, characteristicVon.getValue());
	}

	/**
	 * Package-private, so only classes in this package can implement it.
	 */
	abstract void onStatusWithValue(String gatt, int sta, byte[] value);
}
