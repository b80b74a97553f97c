/*
 * Reports the status of a read for one device address.
 */
package ch.ble.lib.listener;

public interface ReadListener {

  void onReadResult(String address,int status);

}
