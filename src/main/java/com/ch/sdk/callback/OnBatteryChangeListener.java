package com.ch.sdk.callback;

/**
 * 电量改变
 */
public interface OnBatteryChangeListener extends ICmdCallback {
}
