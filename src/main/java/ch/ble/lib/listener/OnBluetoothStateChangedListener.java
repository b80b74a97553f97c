/*
 * Reports a new Bluetooth on or off state as a boolean.
 */
package ch.ble.lib.listener;

public interface OnBluetoothStateChangedListener {
  void onBluetoothStateChange(boolean state);
}
