/*
 * Holds the shared log tag that FingerprintCore copies into its TAG.
 */
package com.dorrobex.androidTouch;

public class StaticManger {
    public static final String TAG = "finger_log";
}
