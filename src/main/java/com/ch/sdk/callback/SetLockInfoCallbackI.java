package com.ch.sdk.callback;

/**
 * 设置锁信息回调
 */
public interface SetLockInfoCallbackI extends ICmdCallback {
}
