/* Stand-in for the FastBle library (package vendored by the app, served by no reachable registry): only the members this project calls, on Android's BLE API. */
package com.evsavo.monitor_app_bluetooth.fastble.exception;

public class OtherException extends BleException {
    public OtherException(String description) { super(ERROR_CODE_OTHER, description); }
}
