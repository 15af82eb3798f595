/*
 * Captures a ReadableArray and a Callback, then, when applied to a ModBusModule3, passes both in
 * that order to setEmsPeriodControl.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableArray
import com.evsavo.monitor_app_bluetooth.protocol.three.ModBusModule3

internal class ModBusModuleSetEmsPeriodControl(val array: ReadableArray, val callback: Callback) :(ModBusModule3)->Unit{
    override fun invoke(module: ModBusModule3) {
        module.setEmsPeriodControl(array, callback)
    }
}
