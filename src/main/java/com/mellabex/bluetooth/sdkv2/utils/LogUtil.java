/*
 * Sends error and debug messages to Android's Log, using the fixed tag BleSDK for the forms
 * without a tag, but only once openAll has set the shared static flag; no method clears it again.
 */
package com.mellabex.bluetooth.sdkv2.utils;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's log: silent until openAll().
 */
public class LogUtil {

    private static final String TAG = "BleSDK";
    private static boolean open;

    public static void openAll() {
        open = true;
    }

    public static void e(Context context, String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (open) {
            Log.e(tag, msg);
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (open) {
            Log.d(tag, msg);
        }
    }
}
