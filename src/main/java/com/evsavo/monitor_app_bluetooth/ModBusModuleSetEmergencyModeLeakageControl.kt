/*
 * Captures an Int value and a Callback; applying it to a ModBusModule4 forwards both to
 * setEmergencyModeLeakageControl without checking the value.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.four.ModBusModule4

internal class ModBusModuleSetEmergencyModeLeakageControl(val value: Int, val callback: Callback) :(ModBusModule4)->Unit{
    override fun invoke(module: ModBusModule4) {
        module.setEmergencyModeLeakageControl(value, callback)
    }
}
