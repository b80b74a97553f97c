package com.mellabex.bluetooth.sdkv2.utils;

import com.mellabex.bluetooth.sdkv2.callback.Callback;

/**
 * Reports a failure as {"errorCode": code, "reason": text}: the code's meaning, then the detail.
 */
public class FailCallbackUtil {

    public static void onFail(Callback callback, int code, String reason) {
        JasonUtil json = new JasonUtil();
        json.setJsonObject("errorCode", String.valueOf(code));
        // A null reason leaves just the code's meaning. Otherwise the meaning and the detail are
        // joined by a colon.
        json.setJsonObject("reason", OpcodeUtil.getErrorCode(code) + (reason == null ? "" : ":" + reason));
        callback.onFailed(json.toString());
    }
}
