/*
 * Wraps the SDK client's BLE scan and Bluetooth on/off events for script callbacks. startScan
 * answers its own context once when the scan begins. Each device found goes to a separate context
 * registered through onScanResult, which is kept open with non-final results until the scan stops
 * or fails.
 */
package com.dorrobex.module;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import ch.ble.lib.listener.OnBluetoothStateChangedListener;
import ch.ble.lib.listener.ScanListener;
import ch.ble.lib.scan.ScanOption;

import com.dorrobex.util.Tool;
import com.ch.sdk.ChSdkClient;
import com.ch.sdk.utils.Utils;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanManager{
    /**
     * Context for per-device results; until onScanResult sets it, devices found are dropped.
     */
    private UZModuleContext mOnScanResult;
    public void startScan(ScanOption scanOption,final UZModuleContext moduleContext) {
        ChSdkClient.getClient().startScan(scanOption, new ScanListener() {
            @Override
            public void onStartScan() {
                log("onStartScan...");
                JSONObject jsonObject = Tool.getJsonObjToResult(0,"ok");
                moduleContext.success(jsonObject);
            }

            @Override
            public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if(mOnScanResult != null){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("rssi",rssi);
                        // scanRecord is sent as a hex string, and blemac is the address without
                        // colons, so AA:BB:CC:11:22:33 gives AABBCC112233.
                        jsonObject.put("scanRecord", Utils.parseByte2HexStr(scanRecord));
                        jsonObject.put("address", device.getAddress());
                        jsonObject.put("blemac", device.getAddress().replace(":",""));
                        jsonObject.put("deviceName", device.getName());//获取蓝牙模块名称
                        mOnScanResult.success(jsonObject,false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStopScan() {
                log("onStopScan..");
                removeScanResult();
            }

            @Override
            public void onScanFailed(int errorCode) {
                log("onScanFailed.." + errorCode);
                if(moduleContext != null){
                    // Failure is reported through success with the error code and its message, not
                    // through error, and it ends the device-result stream.
                    moduleContext.success(Tool.getJsonObjToResult(errorCode,Tool.getErrorMsg(errorCode)));
                    removeScanResult();
                }
            }
        });
    }

    public void stopScan(){
        ChSdkClient.getClient().stopScan();
    }

    public boolean isScaning(){
        return  ChSdkClient.getClient().isScanning();
    }

    public void onScanResult(UZModuleContext moduleContext){
        // Replacing the context does not interrupt the previous one.
        mOnScanResult = moduleContext;
    }

    public void registerBluetoothStateChangedListener(final UZModuleContext moduleContext){
        ChSdkClient.getClient().registerBluetoothStateChangedListener(new OnBluetoothStateChangedListener() {
            @Override
            public void onBluetoothStateChange(boolean enable) {
                JSONObject jsonObject = new JSONObject();
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("enabled",enable);
                    jsonObject.put("error_code",0);
                    jsonObject.put("msg","ok");
                    jsonObject.put("data",jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each change is sent as a non-final result, so the same callback receives every
                // later change.
                moduleContext.success(jsonObject,false);
            }
        });
    }

    public void removeBluetoothStateChangedListener(){
        ChSdkClient.getClient().unregisterBluetoothStateChangedListener();
    }

    public void destroys(){
        // Closes only the scan-result stream; a running scan and the Bluetooth-state listener are
        // left as they are.
        removeScanResult();
    }

    private void log(String msg){
        Log.i("scan",msg);
    }

    private void removeScanResult(){
        if(mOnScanResult != null){
            // The context is interrupted and dropped, so no further device results are sent until
            // onScanResult is called again.
            mOnScanResult.interrupt();
            mOnScanResult = null;
        }
    }
}
