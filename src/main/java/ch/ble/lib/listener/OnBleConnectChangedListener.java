/*
 * Callbacks for connect, connect timeout and disconnect, each with a status.
 */
package ch.ble.lib.listener;

public interface OnBleConnectChangedListener {
	void onConnected(String macAddress);
	
	void onConnectTimeout(String macAddress);
	
	void onDisconnected(String macAddress, int status);

}
