package com.ch.sdk.callback;

/**
 * 开启操作回调
 */
public interface OpenDoorResultCallbackI extends ICmdCallback {
}
