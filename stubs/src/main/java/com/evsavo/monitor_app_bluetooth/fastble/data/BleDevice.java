/* Stand-in for the FastBle library (package vendored by the app, served by no reachable registry): only the members this project calls, on Android's BLE API. */
package com.evsavo.monitor_app_bluetooth.fastble.data;

import android.bluetooth.BluetoothDevice;

/** A device as a scan saw it: the Android device, its RSSI and the raw advertisement. */
public class BleDevice {
    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;
    private final long timestampNanos;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestampNanos) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestampNanos = timestampNanos;
    }

    public String getName() { return device == null ? null : device.getName(); }

    public String getMac() { return device == null ? null : device.getAddress(); }

    public int getRssi() { return rssi; }

    public byte[] getScanRecord() { return scanRecord; }

    public BluetoothDevice getDevice() { return device; }

    public long getTimestampNanos() { return timestampNanos; }
}
