/*
 * Offers a static helper that writes debug-level log lines under a caller-given tag.
 */
package com.dorrobex.androidTouch;

import android.util.Log;

public class UtilTools {

    public static void Log(String TAG, String log) {
        Log.d(TAG, log);
    }
}
