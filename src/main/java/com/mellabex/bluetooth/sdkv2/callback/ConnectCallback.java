package com.mellabex.bluetooth.sdkv2.callback;

import com.mellabex.bluetooth.sdkv2.beans.DYLockDevice;

/**
 * Listener for a lock device's connection: connect success or failure, disconnection, failed
 * service discovery, and raw incoming bytes.
 */
public interface ConnectCallback {
    void onSuccess(DYLockDevice dyLockDevice);

    void onFailed(DYLockDevice dyLockDevice, String desc);

    void onDisconnected(DYLockDevice dyLockDevice);

    void onDataReceive(byte[] data);

    void onDescoverServiceFailed(DYLockDevice dyLockDevice);

}
