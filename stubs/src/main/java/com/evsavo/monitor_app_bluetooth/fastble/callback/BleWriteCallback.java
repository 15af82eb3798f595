/* Stand-in for the FastBle library (package vendored by the app, served by no reachable registry): only the members this project calls, on Android's BLE API. */
package com.evsavo.monitor_app_bluetooth.fastble.callback;

import com.evsavo.monitor_app_bluetooth.fastble.exception.BleException;

public abstract class BleWriteCallback {
    /** One packet of the write went out: packet current of total, with its bytes. */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
