/*
 * Holds only a Callback; applying it to a ModBusModule3 calls setDcdcClearEnergy with that
 * callback alone.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.ModBusModule3

internal class ModBusModuleSetDcdcClearEnergy(val callback: Callback) :(ModBusModule3)->Unit{
    override fun invoke(module: ModBusModule3) {
        module.setDcdcClearEnergy(callback)
    }
}
