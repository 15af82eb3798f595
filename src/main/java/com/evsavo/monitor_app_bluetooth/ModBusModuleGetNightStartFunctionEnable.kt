/*
 * Holds a React Native Callback and, when applied to a ModBusModule4, passes it unchanged to
 * getNightStartFunctionEnable.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.four.ModBusModule4

internal class ModBusModuleGetNightStartFunctionEnable(val callback: Callback) :(ModBusModule4)->Unit{
    override fun invoke(module: ModBusModule4) {
        module.getNightStartFunctionEnable(callback)
    }
}
