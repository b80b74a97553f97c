package ch.ble.lib.listener;

/**
 * Delivers raw characteristic bytes: the lock's frames as changes, the OTA channel's raw replies as
 * writes.
 */
public interface OnCharacteristicChangedListener {

  /**
   * address names the device whose characteristic sent value.
   */
  void onCharacteristicChanged(String address, byte[] value);

  void onCharacteristicWrite(String address, byte[] value);
}
