/*
 * Logs a user in with a mobile number and company id. LoginBlz checks minimum lengths, stores the
 * company id in DataStatic.companyID and calls start. start posts the id pair, sdkV, and the
 * systemV and phoneModel from the stored profile to WebUtil.login. When the stored profile already
 * shows useTimes above 0 for the same pair, the caller gets onSuccess("success") first, and
 * isCallbackFinsh keeps the server reply from calling it again. A successful reply saves the
 * request as the user profile and runs TimeCheckBlz.
 */
package com.mellabex.bluetooth.sdkv2.blz;

import android.content.Context;
import android.util.Log;

import com.mellabex.bluetooth.sdkv2.bluetooth.ResponseParser;
import com.mellabex.bluetooth.sdkv2.callback.Callback;
import com.mellabex.bluetooth.sdkv2.callback.HttpCallback;
import com.mellabex.bluetooth.sdkv2.datebase.DataStatic;
import com.mellabex.bluetooth.sdkv2.datebase.SharedPreference;
import com.mellabex.bluetooth.sdkv2.http.HtpPostUtil;
import com.mellabex.bluetooth.sdkv2.http.WebUtil;
import com.mellabex.bluetooth.sdkv2.utils.FailCallbackUtil;
import com.mellabex.bluetooth.sdkv2.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBlz {
	Context mcontext;
	/**
	 * True only between a cached success and the next server reply; both reply paths reset it to
	 * false.
	 */
	Boolean isCallbackFinsh=false;
	Callback<String> blzCallback;
	JSONObject jsonObject;
	final SharedPreference sharedPreference;
	String mobible,companyId,phoneModel,systemV;
	public LoginBlz(){
		sharedPreference=new SharedPreference();
	}
	private Boolean  checkData(){
		Boolean mobleIsRight = true;
		// Only minimum lengths are checked: a 10-character mobile fails, while 11 characters with
		// a 32-character company id pass.
		if (mobible.length() < 11) {
			mobleIsRight = false;
		}
		if (companyId.length() < 32) {
			mobleIsRight = false;
		}
		return mobleIsRight;

	}
	private void start() {
		HttpCallback httpCallback=new HttpCallback<String>() {

			@Override
			public void onFailed(String data) {
				Log.e("LoginBlz", "失败" + data);
				if (!isCallbackFinsh) {
					// Reports code 104 with the server message, but only if no cached success was
					// already delivered.
					FailCallbackUtil.onFail(blzCallback, 104, data);
					Log.e("LoginBlz", "失败" + data);
				}
				isCallbackFinsh = false;
			}

			@Override
			public void onSuccess(String message) {
				if (!isCallbackFinsh) {
					blzCallback.onSuccess(message);
				}
				sharedPreference.saveUserMessage(mcontext, jsonObject);
				TimeCheckBlz timeCheckBlz = new TimeCheckBlz();
				timeCheckBlz.TimeCheckBlz(mcontext, null);
				isCallbackFinsh = false;

			}
		};
		JSONObject localUserMsg=sharedPreference.getUserMessage(mcontext, true);
		jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile",  mobible);
			jsonObject.put("companyId",companyId);

			jsonObject.put("systemV",localUserMsg.getString("systemV"));
			jsonObject.put("phoneModel",localUserMsg.getString("phoneModel"));
			jsonObject.put("sdkV", "2.4");
			// useTimes大于0表示已经登录，账号一致时直接使用本地数据
			if (Integer.parseInt(localUserMsg.getString("useTimes")) > 0
					&& (localUserMsg.getString("moblie").equals(mobible))
					&& (localUserMsg.getString("companyId")
							.equals(companyId))) {

				// Set before onSuccess so the server reply that still follows is not reported a
				// second time.
				isCallbackFinsh = true;
				ResponseParser responseParser = new ResponseParser();
				responseParser.applyTimeCheck(sharedPreference
						.getTimeCheck(mcontext));
				blzCallback.onSuccess("success");

			}
			else
			{
				LogUtil.e("LoginBlz", "getdata 失败");
			}
		}

		catch (JSONException e) {
			// On a JSON error the caller is told once, and no request is posted.
			FailCallbackUtil.onFail(blzCallback, 103, null);
			e.printStackTrace();
			return;
		}

		// Reached on both the cached and uncached paths; only the JSON error path returns early.
		HtpPostUtil mHtpPostUtil2 = new HtpPostUtil();
		mHtpPostUtil2.post(WebUtil.login, jsonObject,
				httpCallback);
	}

	public void LoginBlz(String mobile,String companyId,	Callback<String> searchDevicesCallback,Context context) {
		
		this.mobible= mobile;
		this.companyId=companyId;
		this.blzCallback = searchDevicesCallback;
		this.mcontext = context;
		DataStatic.companyID=companyId;
		if(checkData())
		{
			start();
		}
		else
		{
			// Code 303 is reported and no request is made when the lengths fail.
			FailCallbackUtil.onFail(blzCallback, 303, null);
		}

	}
	public Boolean isLogined()
	{
		Boolean isLogined=false;
		JSONObject localUserMsg=sharedPreference.getUserMessage(mcontext, true);
		try {
			// Only JSONException is caught; a useTimes value that parseInt rejects throws
			// NumberFormatException out of this method.
			if (Integer.parseInt(localUserMsg.getString("useTimes")) > 0) // useTimes大于0表示已经登录
			{
				isLogined=true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  isLogined;
	}
}
