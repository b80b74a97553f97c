/*
 * Delivers a signal strength reading for one device address.
 */
package ch.ble.lib.listener;

public interface RssiListener {

  public void onRssiRead(String address,int rssi);
}
