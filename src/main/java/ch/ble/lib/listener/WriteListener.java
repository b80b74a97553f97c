package ch.ble.lib.listener;

public interface WriteListener {

  /**
   * Reports a write's status code for one device address.
   */
  public void  onWriteResult(String address,int status);
}
