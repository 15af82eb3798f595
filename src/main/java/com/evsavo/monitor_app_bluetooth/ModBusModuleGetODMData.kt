/*
 * Holds a Callback and, when applied to a ModBusModule3, hands it to getODMData as the only
 * argument.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.ModBusModule3

internal class ModBusModuleGetODMData(val callback: Callback) :(ModBusModule3)->Unit{
    override fun invoke(module: ModBusModule3) {
        module.getODMData(callback)
    }
}
