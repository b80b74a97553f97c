package com.mellabex.bluetooth.sdkv2.beans;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by a search: its name, address and signal, as the page gets them.
 */
public class DYLockDevice {
    /**
     * Transient, so the platform device is left out when the bean is serialized; its address
     * survives in mac.
     */
    private final transient BluetoothDevice bluetoothDevice;
    private final String name;
    private final String mac;
    private final int rssi;

    /**
     * bluetoothDevice must not be null, because mac is read from it once, here.
     */
    public DYLockDevice(BluetoothDevice bluetoothDevice, String name, int rssi) {
        this.bluetoothDevice = bluetoothDevice;
        this.name = name;
        this.mac = bluetoothDevice.getAddress();
        this.rssi = rssi;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public String getMac() {
        return mac;
    }
}
