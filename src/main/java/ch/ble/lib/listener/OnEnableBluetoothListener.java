/*
 * Adds nothing to its parent; it reuses the state-change callback.
 */
package ch.ble.lib.listener;

public interface OnEnableBluetoothListener extends OnBluetoothStateChangedListener {

}
