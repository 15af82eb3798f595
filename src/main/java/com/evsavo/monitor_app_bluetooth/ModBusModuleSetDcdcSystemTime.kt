/*
 * Captures year, month, day, hour, minuter and second along with a Callback; applying it to a
 * ModBusModule3 forwards them to setDcdcSystemTime in that order, with no range checks here.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.ModBusModule3

internal class ModBusModuleSetDcdcSystemTime(val year: Int, val month: Int, val day: Int, val hour: Int, val minuter: Int, val second: Int, val callback: Callback) :(ModBusModule3)->Unit{
    override fun invoke(module: ModBusModule3) {
        module.setDcdcSystemTime(year, month, day, hour, minuter, second, callback)
    }
}
