/*
 * Connection outcome callbacks keyed by address; disconnect carries a status code.
 */
package ch.ble.lib.listener;

public interface OnConnectResultCallback {
  void	onConnected(String address);
  void	onConnectTimeout(String address);
  void 	onDisconnected(String address, int status);
}
