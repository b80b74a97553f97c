/*
 * Takes a device scan result and delivers the pending bytes to the lock whose Bluetooth name
 * equals deviceName. onSuccess stops the scan at the first match. It then sends over the open link
 * when BleSDK.bleBluetooth is connected to that same MAC, or connects first and lets
 * SendAfterConnectCallback send once the connection succeeds. An empty result, a scan failure and
 * a connect failure all end at the same callback.
 */
package com.mellabex.bluetooth.sdkv2.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

import com.mellabex.bluetooth.sdkv2.beans.DYLockDevice;
import com.mellabex.bluetooth.sdkv2.callback.Callback;

import java.util.ArrayList;
import java.util.List;

// Handles scan results: finds the lock by name, connects if needed and sends the data
class SearchResultCallback implements Callback<List<DYLockDevice>> {
    final BleSDK sdk;
    final Callback callback;
    final String deviceName;
    final byte[] data;
    SearchResultCallback(BleSDK sdk, Callback callback, String deviceName, byte[] data) {
        this.sdk = sdk;
        this.callback = callback;
        this.deviceName = deviceName;
        this.data = data;
    }
    public void onSuccess(List<DYLockDevice> searchResult) {
        List<DYLockDevice> copy = new ArrayList<>();
        copy.addAll(searchResult);
        // An empty result fails at once with a fixed message; if devices were found but none
        // matches, the loop ends without calling callback.
        if (copy.size() <= 0) {
            callback.onFailed("搜索蓝牙返回数据为空");
            return;
        }
        for (DYLockDevice lockDevice : copy) {
            BluetoothDevice device = lockDevice.getBluetoothDevice();
            String bluName = device.getName();
            if (!TextUtils.isEmpty(bluName) && !TextUtils.isEmpty(deviceName)) {
                Log.e("ssssss", "搜索蓝牙:"+bluName+":"+deviceName + "||" + device.getAddress());
                if (bluName.equals(deviceName)) {
                    String address = device.getAddress();
                    
                    sdk.stopSearchDevices();
                    // Both checks must hold: a live connection to a different MAC still goes
                    // through connectBlu.
                    if(BleSDK.bleBluetooth.isConnected() && sdk.connectedLocUser.getbleMac().equals(address)) {
                                
                                sdk.sendData(data, callback);
                    } 
                    else {
                        sdk.connectBlu(address, new SendAfterConnectCallback(SearchResultCallback.this));
                    }
                    // Only the first device with a matching name is used, even if several share
                    // that name.
                    break;
                }
            }
        }
    }
    public void onFailed(String errorMsg) {
        callback.onFailed(errorMsg);
    }
}
