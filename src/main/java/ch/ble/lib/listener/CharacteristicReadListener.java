package ch.ble.lib.listener;

/**
 * The address argument tells which device each read came from.
 */
public interface CharacteristicReadListener {

  /**
   * Receives a characteristic's bytes and the read's status code for one device address.
   */
  void onCharacteristicRead(String address,int status,byte [] data);
}
