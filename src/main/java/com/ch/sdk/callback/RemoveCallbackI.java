package com.ch.sdk.callback;

/**
 * 删除钥匙回调
 */
public interface RemoveCallbackI extends ICmdCallback {
}
