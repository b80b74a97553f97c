package ch.ble.lib.listener;

public interface NotifyListener {

  /**
   * Receives a byte payload and an error code for one device address.
   */
  void onMtuData(String address,int errorcode,byte [] data);
}
