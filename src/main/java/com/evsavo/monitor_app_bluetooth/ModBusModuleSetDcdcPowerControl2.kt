/*
 * Captures a ReadableArray and a Callback and, when applied to a ModBusModule3, hands both to
 * setDcdcPowerControl2; the array is not inspected here.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableArray
import com.evsavo.monitor_app_bluetooth.protocol.three.ModBusModule3

internal class ModBusModuleSetDcdcPowerControl2(val array: ReadableArray, val callback: Callback) :(ModBusModule3)->Unit{
    override fun invoke(module: ModBusModule3) {
        module.setDcdcPowerControl2(array, callback)
    }
}
