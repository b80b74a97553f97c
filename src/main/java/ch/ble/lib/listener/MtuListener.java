package ch.ble.lib.listener;

/**
 * One listener can serve many links; address names which one.
 */
public interface MtuListener {

  /**
   * Reports the MTU the link now uses, for one device address.
   */
  public void  onMtuChanged(String address,int mtu);
}
