/*
 * Wraps one mutable JSONObject that is filled either by parsing a JSON string or by putting string
 * pairs, then read by key or serialized; JSON errors are caught and printed, never thrown to the
 * caller.
 */
package com.mellabex.bluetooth.sdkv2.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JasonUtil {

		JSONObject jsonObject = new JSONObject();


		/**
		 * 获取JSONObject对象
		 * */
		public JSONObject getJsonObject() {
			return jsonObject;
		}

		/**
		 * 根据关键字获取对应的value值如果没有则返回空值
		 * */
		public String getValue(String key) {
			// Stays empty when getString throws, as it does for a missing key.
			String value = "";
			try {
				value = jsonObject.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return value;
		}

		/**
		 * 设置JSONObject对象
		 * */
		public void setJsonObject(String key, String value) {
			try {
				jsonObject.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 设置JSONObject对象
		 * */
		public void setStrToJason(String str) {
			try {
				// On a parse failure the field keeps its earlier object, so earlier pairs survive.
				jsonObject = new JSONObject(str);
			} catch (JSONException e) {
				Log.e("JasonUtil", "解析jason数据失败"+str);
				e.printStackTrace();
			}
		}

		public String toString() {
			return jsonObject.toString();
		}

}
