/*
 * Wraps a React callback as a function on ModBusModule3; invoking it calls getDcdcSystemInfo with
 * that callback.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.ModBusModule3

internal class DcdcSystemInfoRequest(private val callback: Callback) : (ModBusModule3) -> Unit {
    override fun invoke(module: ModBusModule3) {
        module.getDcdcSystemInfo(callback)
    }
}
