/*
 * Gives empty bodies for the same callbacks as GattCallback, so a subclass overrides only the
 * events it cares about. It does not implement GattCallback, so an instance cannot be passed where
 * a GattCallback is required.
 */
package ch.ble.lib.listener;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public abstract class GattCallbackAdapter {
  public void onGattStatus(String mac, int what) {
  }

  public void onGattValue(String mac, int what, int value) {
  }

  public void onGattStateChange(String address, BluetoothGatt gatt, int status) {
  }

  public void onCharacteristicRead(String address, BluetoothGatt gatt,
                                   BluetoothGattCharacteristic characteristic) {
  }

  public void onCharacteristicWrite(String address, BluetoothGattCharacteristic characteristic, int status) {
  }

  public void onGattFlag(String address, boolean success) {
  }

  public void onDescriptorRead(String address, int what, int value) {
  }

  public void onDescriptorWrite(String address, BluetoothGattCharacteristic gattCharacteristic,
                                int status) {
  }
}
