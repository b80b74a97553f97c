package ch.ble.lib.utils.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Full set of GATT events; GattCallback offers empty defaults for the same methods.
 */
public interface GattEventListener {
	/**
	 * Sentinel passed as value or state when an action produced no result, as described in
	 * onResult and onValueResult.
	 */
	int INVALID_VALUE = 0xFF;

	/**
	 * 设备状态拓展
	 *
	 * @param macAddress
	 * @param newState
	 */
	void onState(String macAddress, int newState);

	/**
	 * 设备状态拓展
	 *
	 * @param macAddress 设备
	 * @param resultType 行为结果
	 * @param value      [ 取值为 INVALID_VALUE 代表无结果]
	 */
	void onResult(String macAddress, int resultType, int value);

	/**
	 * 设备挂载状态直接数值
	 *
	 * @param macAddress address
	 * @param mGatt      gatt
	 * @param status     status code
	 */
	void onGattStatus(String macAddress, BluetoothGatt mGatt, int status);

	void onCharacteristicChanged(final String macAddress, final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic);

	void onCharacteristicStatus(final String macAddress, BluetoothGattCharacteristic gattCharacteristic, int status);

	/**
	 * @param macAddress
	 * @param flag       是否可接受数据
	 */
	void onFlag(String macAddress, boolean flag);

	/**
	 * @param macAddress 设备
	 * @param resultType 行为结果
	 * @param state      属性结果 [ 取值为 INVALID_VALUE 代表无结果]
	 */
	void onValueResult(String macAddress, int resultType, int state);

	/**
	 * @param macAddress 设备
	 * @param type       特征对象特征
	 * @param state      返回结果
	 */
	void onCharacteristicResult(String macAddress, BluetoothGattCharacteristic type, int state);
}
