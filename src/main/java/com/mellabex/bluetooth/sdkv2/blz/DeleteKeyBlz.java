/*
 * Uploads a log record of type "4" describing a key deletion, built from the stored user profile,
 * a key-details JSON and the text held in DataStatic.deleteKeyMessage. setDeleteKeyBlz stores the
 * key JSON and context and runs start at once. start parses the static message with JasonUtil,
 * fills the record and wraps it under logJson. It then logs a copy with pwd masked and posts the
 * record to WebUtil.openLock when HttpSupport allows. Replies are only logged.
 */
package com.mellabex.bluetooth.sdkv2.blz;

import android.content.Context;

import com.mellabex.bluetooth.sdkv2.callback.HttpCallback;
import com.mellabex.bluetooth.sdkv2.datebase.DataStatic;
import com.mellabex.bluetooth.sdkv2.datebase.SharedPreference;
import com.mellabex.bluetooth.sdkv2.http.HtpPostUtil;
import com.mellabex.bluetooth.sdkv2.http.HttpSupport;
import com.mellabex.bluetooth.sdkv2.http.WebUtil;
import com.mellabex.bluetooth.sdkv2.utils.JasonUtil;
import com.mellabex.bluetooth.sdkv2.utils.LogUtil;
import com.mellabex.bluetooth.sdkv2.utils.TimeStampUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteKeyBlz {
	Context mcontext;
	JSONObject senJason;
	JSONObject keyJson;
	JSONObject jsonObject;
	JasonUtil deleteMessage;
	private void start() {
		HttpCallback httpCallback = new HttpCallback<String>() {

			@Override
			public void onFailed(String data) {
				LogUtil.d("删除钥匙失败"+data);

			}

			@Override
			public void onSuccess(String data) {
				LogUtil.d("删除钥匙成功"+data);
			}
		};

		SharedPreference sp = new SharedPreference();
		jsonObject = sp.getUserMessage(mcontext, false);
		deleteMessage=new JasonUtil();
		// The record reflects whatever DataStatic.deleteKeyMessage holds when this runs, so that
		// shared static has to be filled before setDeleteKeyBlz is called.
		deleteMessage.setStrToJason(DataStatic.deleteKeyMessage);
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
			senJason.put("judgeContent", "此参数无法获取");
			// elapsed is the four-character string "null", not a JSON null.
			senJason.put("elapsed","null");
			// Only Mac, Name, Rssi, OpenPwdKey, Index and Locktime are read from keyJson here; if
			// one is missing, getString throws and the catch skips the upload.
			senJason.put("lockMac", keyJson.getString("Mac"));
			senJason.put("lockFirmware","此参数无法获取");
			senJason.put("lockV", "此参数无法获取");
			senJason.put("lockHardware","此参数无法获取");
			senJason.put("lockSerial", "此参数无法获取");
			senJason.put("bluetoothLockName", keyJson.getString("Name"));
			senJason.put("bluetoothRSSI", keyJson.getString("Rssi"));
			senJason.put("pwd", keyJson.getString("OpenPwdKey"));
			senJason.put("batteryNum","此参数无法获取");
			senJason.put("keyId","此参数无法获取");
			senJason.put("indexId", keyJson.getString("Index"));
			senJason.put("lockTime", keyJson.getString("Locktime"));
			senJason.put("type", "4");
			// These four fields come from the parsed delete message's index, userId, code and
			// addTime values.
			senJason.put("deleteIndexID", deleteMessage.getValue("index"));
			senJason.put("deleteKeyName", deleteMessage.getValue("userId"));
			senJason.put("deleteKeyType", deleteMessage.getValue("code"));
			senJason.put("deleteKeyTime", deleteMessage.getValue("addTime"));
			JSONObject finalJsonObject = new JSONObject();
			finalJsonObject.put("logJson", "[" + senJason.toString() + "]");
			// 日志中隐藏开锁密码
			JSONObject logCopy = new JSONObject(senJason.toString());
			logCopy.put("pwd", "***");
			LogUtil.d("传输数据如下=" + logCopy.toString());
			HttpSupport httpSupport=new HttpSupport();
			if(httpSupport.isHttpSupport(mcontext))
			{
				HtpPostUtil mHtpPostUtil2 = new HtpPostUtil();
				// This is the same endpoint as the type "1" and "3" records; the type and the
				// delete fields set this record apart.
				mHtpPostUtil2.post(WebUtil.openLock, finalJsonObject,
										httpCallback);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.e("OpenLockBlz", "解析数据出错");
		}
	}

	public void setDeleteKeyBlz(JSONObject jsonObject,Context mcontext)
	{
		this.keyJson=jsonObject;
		this.mcontext=mcontext;
		start();
	}
}
