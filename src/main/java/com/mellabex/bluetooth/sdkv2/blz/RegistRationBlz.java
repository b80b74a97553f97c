/*
 * Registers a mobile number with an SMS code and company id by posting them, with device and SDK
 * details, to WebUtil.register. RegistRrationBlz stores the inputs and calls start. The server
 * message goes to the callback's onSuccess, a failed request to FailCallbackUtil with code 104,
 * and a JSON error with code 103.
 */
package com.mellabex.bluetooth.sdkv2.blz;

import android.os.Build;

import com.mellabex.bluetooth.sdkv2.callback.Callback;
import com.mellabex.bluetooth.sdkv2.callback.HttpCallback;
import com.mellabex.bluetooth.sdkv2.http.HtpPostUtil;
import com.mellabex.bluetooth.sdkv2.http.WebUtil;
import com.mellabex.bluetooth.sdkv2.utils.FailCallbackUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistRationBlz {
	Callback<String> searchDevicesCallback;
	String mobible,companyId,smscontent;
	private void start() {
		// For example, a device with release "13" and SDK level 33 yields "android:13/SDK:33".
		String systemV="android:"+Build.VERSION.RELEASE+"/SDK:"+Build.VERSION.SDK_INT;
		String phoneModel=Build.BRAND+"/"+Build.MODEL;
		HttpCallback httpCallback=new HttpCallback<String>() {

			@Override
			public void onFailed(String data) {
				FailCallbackUtil.onFail(searchDevicesCallback, 104, data);
			}

			@Override
			public void onSuccess(String message) {
				searchDevicesCallback.onSuccess(message);
			}
		};


		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile",  mobible);
			jsonObject.put("code",  smscontent);
			jsonObject.put("companyId",companyId);
			jsonObject.put("phoneModel",  phoneModel);
			jsonObject.put("sdkV", "2.4");
			jsonObject.put("systemV",  systemV);

			HtpPostUtil mHtpPostUtil = new HtpPostUtil();
			mHtpPostUtil.post(WebUtil.register, jsonObject,
											httpCallback);
		} catch (JSONException e) {
			FailCallbackUtil.onFail(searchDevicesCallback, 103, null);
			e.printStackTrace();
		}

	}

	/**
	 * No input checks run here, unlike the login path; the values go into the request as given.
	 */
	public void RegistRrationBlz(String mobles,String companyIds,String smscontents,	Callback<String> searchDevicesCallback) {
		this.mobible=mobles;
		this.companyId=companyIds;
		this.smscontent=smscontents;
		this.searchDevicesCallback = searchDevicesCallback;
		start();

	}
}
