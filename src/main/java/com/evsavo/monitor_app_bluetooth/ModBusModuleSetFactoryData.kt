/*
 * Captures a ReadableArray and a Callback, then, when applied to a ModBusModule4, passes both in
 * that order to setFactoryData.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableArray
import com.evsavo.monitor_app_bluetooth.protocol.four.ModBusModule4

internal class ModBusModuleSetFactoryData(val array: ReadableArray, val callback: Callback) :(ModBusModule4)->Unit{
    override fun invoke(module: ModBusModule4) {
        module.setFactoryData(array, callback)
    }
}
