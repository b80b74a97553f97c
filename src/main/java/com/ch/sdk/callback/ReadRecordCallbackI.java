/*
 * Extends ICmdCallback with onUploading for byte data and onComplete with a boolean flag, both
 * keyed by address.
 */
package com.ch.sdk.callback;

public interface ReadRecordCallbackI extends ICmdCallback {


    void onUploading(String address, byte[] datas);

    /**
     * 读数据回调
     */
    void onComplete(String address, boolean isFinish);
}
