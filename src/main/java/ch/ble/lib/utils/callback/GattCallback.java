package ch.ble.lib.utils.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * @Describe : 对设备的连接实现接口
 */
public abstract class GattCallback {
	/**
	 * 设备连接状态:
	 *
	 * @param macAddress 设备内部标签
	 * @param state      状态
	 */
	public void onState(final String macAddress, int state) {
	}

	/**
	 * state may be INVALID_VALUE when the action produced no result.
	 */
	public void onResult(String macAddress, int resultType, int state) {
	}

	public void onGattStatus(String macAddress, BluetoothGatt mGatt, int status) {

	}

	/**
	 * 开通特征通道，并实现回调接口
	 *
	 * @param macAddress     设备内部标签
	 * @param bluetoothGatt  蓝牙对象
	 * @param characteristic 该设备连接的特征值
	 */
	public void onCharacteristicChanged(final String macAddress, final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic characteristic) {
	}

	/**
	 * 设备特征描述结果
	 *
	 * @param macAddress                设备内部标签
	 * @param bluetoothGattCharacteristic 状态特征
	 * @param status                    状态值
	 */
	public void onCharacteristicStatus(final String macAddress, final BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {

	}

	/**
	 * flag tells whether the device can accept data.
	 */
	public void onFlag(String macAddress, boolean connected) {

	}

	/**
	 * 描述结果
	 *
	 * @param macAddress 设备内部标签
	 * @param result   是否进行下一步内容
	 * @param status   结果状态
	 */
	public void onValueResult(String macAddress, int result, int status) {

	}

	/**
	 * 通道值结果
	 *
	 * @param macAddress     设备内部标签
	 * @param characteristic 对象
	 * @param error          错误
	 */
	public void onCharacteristicResult(String macAddress, BluetoothGattCharacteristic characteristic, int error) {

	}
}
