/*
 * Captures an index, a ReadableArray and a Callback; applying it to a ModBusModule3 forwards all
 * three, in that order, to setEmsConfigInfo.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableArray
import com.evsavo.monitor_app_bluetooth.protocol.three.ModBusModule3

internal class ModBusModuleSetEmsConfigInfo(val index: Int, val array: ReadableArray, val callback: Callback) :(ModBusModule3)->Unit{
    override fun invoke(module: ModBusModule3) {
        module.setEmsConfigInfo(index, array, callback)
    }
}
