package com.ch.sdk.callback;

/**
 * 取消操作回调
 */
public interface CancelReadOperationCallbackI extends ICmdCallback {
}
