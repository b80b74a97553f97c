package ch.ble.lib.utils.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * GATT 特征值
 */
public abstract class CharacteristicValueCallback extends GattCallback {

	@Override
	public final void onCharacteristicChanged(String gatt, BluetoothGatt pBluetoothGatt, BluetoothGattCharacteristic characteristicVon) {
		super.onCharacteristicChanged(gatt, pBluetoothGatt, characteristicVon);
		// The value is read when the event is delivered, so it reflects the characteristic's
		// current bytes.
		onValueChanged(gatt, characteristicVon.getValue());
	}

	public abstract void onValueChanged(String gatt, byte[] value);
}
