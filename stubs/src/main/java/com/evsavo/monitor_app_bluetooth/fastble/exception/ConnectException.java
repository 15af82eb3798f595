/* Stand-in for the FastBle library (package vendored by the app, served by no reachable registry): only the members this project calls, on Android's BLE API. */
package com.evsavo.monitor_app_bluetooth.fastble.exception;

import android.bluetooth.BluetoothGatt;

/** The link went down while connecting; gattStatus is the status the stack gave (19, 133 ...). */
public class ConnectException extends BleException {
    private final BluetoothGatt bluetoothGatt;
    private final int gattStatus;

    public ConnectException(BluetoothGatt bluetoothGatt, int gattStatus) {
        super(ERROR_CODE_GATT, "Gatt Exception Occurred, status " + gattStatus);
        this.bluetoothGatt = bluetoothGatt;
        this.gattStatus = gattStatus;
    }

    public int getGattStatus() { return gattStatus; }

    public BluetoothGatt getBluetoothGatt() { return bluetoothGatt; }
}
