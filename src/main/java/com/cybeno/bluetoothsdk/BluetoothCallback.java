/*
 * Turns the string outcome of an SDK Callback into a JSONObject and delivers it through the
 * UZModuleContext given at construction. onSuccess sends BluetoothSDK.success under KEY_code plus
 * the result text under KEY_resultJson via moduleContext.success. onFailed sends
 * BluetoothSDK.error plus the reason under KEY_errorJson via moduleContext.error. Both outcomes
 * are logged first.
 */
package com.cybeno.bluetoothsdk;

import com.mellabex.bluetooth.sdkv2.callback.Callback;
import com.mellabex.bluetooth.sdkv2.utils.LogUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each answer gets its own JSONObject, so a success followed by a failure carries only its own key.
 */
public class BluetoothCallback implements Callback<String> {
    UZModuleContext moduleContext;

    public BluetoothCallback(UZModuleContext moduleContext) {
        this.moduleContext = moduleContext;
    }

    @Override
    public void onSuccess(String result) {
        // Success is logged through LogUtil.e too, the same level as failures.
        LogUtil.e(moduleContext.getContext(),"成功:" + result);
        success(result, new JSONObject(), moduleContext);

    }

    @Override
    public void onFailed(String errorReason) {
        LogUtil.e(moduleContext.getContext(),"失败:" + errorReason);
        error(errorReason, new JSONObject(), moduleContext);
    }

    private  void  success(String str,JSONObject ret,UZModuleContext moduleContext){
        putJson(ret, BluetoothSDK.KEY_code, BluetoothSDK.success);
        putJson(ret, BluetoothSDK.KEY_resultJson, str);
        moduleContext.success(ret);
    }

    private  void  error(String errorStr,JSONObject err,UZModuleContext moduleContext){
        putJson(err, BluetoothSDK.KEY_code, BluetoothSDK.error);
        putJson(err, BluetoothSDK.KEY_errorJson, errorStr);
        moduleContext.error(err);
    }

    /**
     * A JSONException is only printed, so the object is still delivered, just without that key.
     */
    private  void putJson(JSONObject jsonObject, String key, Object obj) {
        try {
            jsonObject.put(key, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
