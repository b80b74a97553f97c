/*
 * Fetches the server's clock time and spreads it through the SDK. Calling TimeCheckBlz stores the
 * context and callback, then start posts a fixed request to WebUtil.selectSystemDate with an
 * anonymous HttpCallback. On success the time string is saved in SharedPreference, and, only when
 * a callback is set, a server-minus-local offset is handed to ResponseParser before the caller is
 * told. On failure the reason is logged and forwarded.
 */
package com.mellabex.bluetooth.sdkv2.blz;

import android.content.Context;

import com.mellabex.bluetooth.sdkv2.bluetooth.ResponseParser;
import com.mellabex.bluetooth.sdkv2.callback.Callback;
import com.mellabex.bluetooth.sdkv2.callback.HttpCallback;
import com.mellabex.bluetooth.sdkv2.datebase.SharedPreference;
import com.mellabex.bluetooth.sdkv2.http.HtpPostUtil;
import com.mellabex.bluetooth.sdkv2.http.WebUtil;
import com.mellabex.bluetooth.sdkv2.utils.TimeStampUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeCheckBlz {
    Context mcontext;
    Callback<String> blzCallback;

    public void TimeCheckBlz(Context context, Callback<String> callback) {
        mcontext = context;
        blzCallback = callback;

        start();
    }

    private void start() {
        HttpCallback httpCallback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String time) {
                // Saved before the null check, so the stored server time is kept even when no
                // caller callback was given.
                new SharedPreference().saveTimeCheck(mcontext, time);
                if (blzCallback != null) {
                    // 服务器时间与本地时间的差值
                    long TimeOffset=TimeStampUtil.getTimeStamp(time)-TimeStampUtil.getCurrentTimeStamp();
                    // The offset is positive when the server clock is ahead, e.g. server 1000 and
                    // local 990 give "10", passed on as a string.
                    new ResponseParser().setTimeOffset(String.valueOf(TimeOffset));
                    blzCallback.onSuccess(time);
                }
                System.out.println("TimeCheckBlz"+"服务器时间:" + time+"//////:");
            }

            @Override
            public void onFailed(String failedReason) {
                System.out.println("警惕:服务器时间获取错误，有可能影响到开锁");
                if (blzCallback != null) {
                    blzCallback.onFailed(failedReason);
                }
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            // The request body has a single fixed field, so the result does not depend on any
            // caller input.
            jsonObject.put("mobible", "company example");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The result comes back only through httpCallback, so blzCallback must be set before start
        // runs, as TimeCheckBlz does.
        new HtpPostUtil().post(WebUtil.selectSystemDate, jsonObject, httpCallback);
    }
}
