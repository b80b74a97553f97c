package com.ch.sdk.callback;

/**
 * 退出操作回调
 */
public interface CancelOperationCallbackI extends ICmdCallback {
}
