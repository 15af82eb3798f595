/* Stand-in for the FastBle library (package vendored by the app, served by no reachable registry): only the members this project calls, on Android's BLE API. */
package com.evsavo.monitor_app_bluetooth.fastble.exception;

public class TimeoutException extends BleException {
    public TimeoutException() { super(ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"); }
}
