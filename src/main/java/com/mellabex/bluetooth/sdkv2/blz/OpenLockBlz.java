/*
 * Uploads a log record of type "1" built from the stored user profile and a key-details JSON. That
 * JSON must hold consumTime, SoftwareVersion, HardwareVersion and Power besides the lock fields.
 * setOpenLockBlz stores the key JSON and context and runs start at once. start fills the record,
 * wraps it under logJson as a one-element JSON array string, logs a copy with pwd masked and posts
 * it to WebUtil.openLock. Replies are only logged.
 */
package com.mellabex.bluetooth.sdkv2.blz;

import android.content.Context;

import com.mellabex.bluetooth.sdkv2.callback.Callback;
import com.mellabex.bluetooth.sdkv2.callback.HttpCallback;
import com.mellabex.bluetooth.sdkv2.datebase.SharedPreference;
import com.mellabex.bluetooth.sdkv2.http.HtpPostUtil;
import com.mellabex.bluetooth.sdkv2.http.WebUtil;
import com.mellabex.bluetooth.sdkv2.utils.LogUtil;
import com.mellabex.bluetooth.sdkv2.utils.TimeStampUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenLockBlz {
JSONObject jsonObject;
	JSONObject senJason;
	JSONObject keyJson;
	Context mcontext;
	Callback<String> blzCallback;
	
	private void start() {
		HttpCallback httpCallback = new HttpCallback<String>() {

			@Override
			public void onFailed(String data) {
				LogUtil.d("上传日志失败", "error=" + data);

			}

			@Override
			public void onSuccess(String data) {
				LogUtil.d("上传日志成功", "data=" + data);
			}
		};

		SharedPreference sp = new SharedPreference();
		// The profile supplies mobile (key "moblie"), companyId, phoneModel, sdkV, systemV and
		// phoneSystem; a missing key throws JSONException and the catch skips the upload.
		jsonObject = sp.getUserMessage(mcontext, false);
		senJason = new JSONObject();
		try {
			senJason.put("operateDt", TimeStampUtil.getCurTimeString());
			senJason.put("mobile", jsonObject.getString("moblie"));
			senJason.put("companyId", jsonObject.getString("companyId"));
			senJason.put("phoneModel", jsonObject.getString("phoneModel"));
			senJason.put("sdkV", jsonObject.getString("sdkV"));
			senJason.put("systemV", jsonObject.getString("systemV"));
			senJason.put("bluetoothState", "1");
			senJason.put("phoneSystem", jsonObject.getString("phoneSystem"));
			senJason.put("interData", "此参数无法获取");
			senJason.put("returnValue", "此参数无法获取");
			senJason.put("outAPIData", "此参数无法获取");
			senJason.put("judge", "2");
			// Fields with no source here carry a fixed placeholder string instead of being
			// omitted.
			senJason.put("judgeContent", "此参数无法获取");
			senJason.put("elapsed", keyJson.getString("consumTime"));
			senJason.put("lockMac", keyJson.getString("Mac"));
			senJason.put("lockFirmware",keyJson.getString("SoftwareVersion"));
			senJason.put("lockV", "此参数无法获取");
			senJason.put("lockHardware",keyJson.getString("HardwareVersion"));
			senJason.put("lockSerial", "此参数无法获取");
			senJason.put("bluetoothLockName", keyJson.getString("Name"));
			senJason.put("bluetoothRSSI", keyJson.getString("Rssi"));
			senJason.put("pwd", keyJson.getString("OpenPwdKey"));
			senJason.put("batteryNum", keyJson.getString("Power"));
			senJason.put("keyId",  "此参数无法获取");
			senJason.put("indexId", keyJson.getString("Index"));
			senJason.put("lockTime", keyJson.getString("Locktime"));
			senJason.put("type", "1");
			JSONObject finalJsonObject = new JSONObject();
			finalJsonObject.put("logJson", "[" + senJason.toString() + "]");
			// 日志中隐藏开锁密码
			JSONObject logCopy = new JSONObject(senJason.toString());
			logCopy.put("pwd", "***");
			LogUtil.d("传输数据如下=" + logCopy.toString());
			// Unlike the type "3" and "4" uploads, this post is not gated by HttpSupport.
			HtpPostUtil mHtpPostUtil2 = new HtpPostUtil();
			mHtpPostUtil2.post(WebUtil.openLock, finalJsonObject,
											httpCallback);
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.e("OpenLockBlz", "解析数据出错");
		}
	}

	/**
	 * Starts the unlock log upload using the given key details.
	 */
	public void setOpenLockBlz(JSONObject jsonObject,Context mcontext) {
		this.keyJson = jsonObject;
		this.mcontext= mcontext;
		start();

	}
}
