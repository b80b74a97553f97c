/*
 * Asks the server to send an SMS verification code to a mobile number. The VerificationCode method
 * stores the number, company id, message content and callback, then runs checkData. Valid input
 * goes to start, which posts the three fields to WebUtil.smsCode. Invalid input is reported as
 * failure code 303. Server failures map to code 104 and errors building the JSON body map to 103,
 * all through FailCallbackUtil.
 */
package com.mellabex.bluetooth.sdkv2.blz;

import com.mellabex.bluetooth.sdkv2.callback.Callback;
import com.mellabex.bluetooth.sdkv2.callback.HttpCallback;
import com.mellabex.bluetooth.sdkv2.http.HtpPostUtil;
import com.mellabex.bluetooth.sdkv2.http.WebUtil;
import com.mellabex.bluetooth.sdkv2.utils.FailCallbackUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号验证码
 */
public class VerificationCode {
    Callback<String> blzCallback;
    String mobible, companyId, content;

    public void VerificationCode(String mobible, String companyId, String content, Callback<String> callback) {
        this.mobible = mobible;
        this.companyId = companyId;
        this.content = content;
        this.blzCallback = callback;

        if (checkData()) {
            start();
        } else {
            FailCallbackUtil.onFail(blzCallback, 303, null);
        }

    }


    /**
     * Checks only minimum lengths: the number needs at least 11 characters and the company id at
     * least 32, so a 12-digit number passes. A null field throws NullPointerException from
     * length().
     */
    private Boolean checkData() {
        Boolean mobibleVerify, companyIdVerify;

        //判断手机号
        mobibleVerify = !(mobible.length() < 11);
        //判断公司id
        companyIdVerify = !(companyId.length() < 32);

        return mobibleVerify && companyIdVerify;
    }

    public void start() {

        HttpCallback httpCallback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String string) {
                // The server's raw string is forwarded unchanged; blzCallback is not null-checked
                // here.
                blzCallback.onSuccess(string);
            }

            @Override
            public void onFailed(String failedReason) {
                FailCallbackUtil.onFail(blzCallback, 104, failedReason);
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobible);
            jsonObject.put("content", content);
            jsonObject.put("companyId", companyId);
            // The post sits inside the try, so a JSONException while building the body skips the
            // request and reports 103 instead.
            new HtpPostUtil().post(WebUtil.smsCode, jsonObject, httpCallback);
        } catch (JSONException e) {
            FailCallbackUtil.onFail(blzCallback, 103, null);
            e.printStackTrace();
        }
    }

}
