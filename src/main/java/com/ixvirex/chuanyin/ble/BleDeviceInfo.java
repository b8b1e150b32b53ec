package com.ixvirex.chuanyin.ble;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by the scan with its latest signal strength. Two entries are equal when they hold
 * the same device.
 */
public class BleDeviceInfo {
    private BluetoothDevice mBluetoothDevice;
    private int mRssi;

    public BleDeviceInfo(BluetoothDevice device, int rssi) {
        mBluetoothDevice = device;
        mRssi = rssi;
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    public int getRssi() {
        return mRssi;
    }

    public void updateRssi(int rssi) {
        mRssi = rssi;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BleDeviceInfo
                && mBluetoothDevice.equals(((BleDeviceInfo) o).mBluetoothDevice);
    }

    @Override
    public int hashCode() {
        return mBluetoothDevice.hashCode();
    }
}
