/*
 * Captures an Int and a Callback; applying it to a ModBusModule3 forwards both to setDcdcNum, with
 * no check on the number here.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.ModBusModule3

internal class ModBusModuleSetDcdcNum(val num: Int, val callback: Callback) :(ModBusModule3)->Unit{
    override fun invoke(module: ModBusModule3) {
        module.setDcdcNum(num, callback)
    }
}
