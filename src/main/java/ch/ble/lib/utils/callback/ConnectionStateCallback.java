/*
 * Turns connection states into a boolean: onConnectionChanged gets true only for
 * BluetoothGatt.STATE_CONNECTED, so connecting, disconnecting and disconnected all arrive as
 * false.
 */
package ch.ble.lib.utils.callback;

import android.bluetooth.BluetoothGatt;

/**
 * 仅关注连接状态
 */
public abstract class ConnectionStateCallback extends GattCallback {

	@Override
	public final void onState(String macAddress, int newState) {
		super.onState(macAddress, newState);
		onConnectionChanged(macAddress, newState == BluetoothGatt.STATE_CONNECTED);
	}

	/**
	 * 设备状态，可进行发送数据
	 *
	 * @param macAddress 设备
	 * @param connected  bool
	 */
	public abstract void onConnectionChanged(String macAddress, boolean connected);
}
