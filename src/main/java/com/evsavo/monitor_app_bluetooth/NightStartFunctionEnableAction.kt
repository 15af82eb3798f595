/*
 * Defers an enable setting: invoking it with a ModBusModule4 passes the stored enable value and
 * callback to setNightStartFunctionEnable.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.four.ModBusModule4

internal class NightStartFunctionEnableAction(
    private val enable: Int,
    private val callback: Callback
) :
    (ModBusModule4) -> Unit {

    override fun invoke(it: ModBusModule4) {
        it.setNightStartFunctionEnable(enable, callback)
    }
}
