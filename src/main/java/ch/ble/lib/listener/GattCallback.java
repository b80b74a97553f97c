/*
 * Declares the callbacks for GATT events (status, values, connection state, characteristic and
 * descriptor reads and writes), each keyed by the device address. Implementers must provide every
 * method.
 */
package ch.ble.lib.listener;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface GattCallback {

  /**
   * 255, the largest value an unsigned byte can hold.
   */
  int UNSIGNED_BYTE_MAX = 255;

  void onGattStatus(String mac,int what);

  void onGattValue(String mac, int what, int value);

  void onGattStateChange(String address,BluetoothGatt gatt, int status);

  void onCharacteristicRead(String address, BluetoothGatt gatt,
                                   BluetoothGattCharacteristic characteristic);

  void onCharacteristicWrite(String address,BluetoothGattCharacteristic characteristic, int status);

  void onGattFlag(String address, boolean success);

  void onDescriptorRead(String address, int what, int value);

  void onDescriptorWrite(String address, BluetoothGattCharacteristic gattCharacteristic, int status);
}
