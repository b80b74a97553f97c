package com.ch.sdk.callback;

/**
 * 动态密码
 */
public interface DynamicPasswordCtrl extends ICmdCallback {
}
