package ch.ble.lib.listener;

/**
 * Delivers raw characteristic bytes, split into notifications and indications.
 */
public interface CharacteristicListener {

  void onNotifyData(String address, byte[] value);

  void onIndicateData(String address, byte[] value);
}
