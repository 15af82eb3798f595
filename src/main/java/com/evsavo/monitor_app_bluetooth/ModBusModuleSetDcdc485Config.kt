/*
 * Captures address, baud, stopBit and checkbit along with a Callback; applying it to a
 * ModBusModule3 forwards them unchanged, in that order, to setDcdc485Config.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.ModBusModule3

internal class ModBusModuleSetDcdc485Config(val address: Int, val baud: Int, val stopBit: Int, val checkbit: Int, val callback: Callback) :(ModBusModule3)->Unit{
    override fun invoke(module: ModBusModule3) {
        module.setDcdc485Config(address, baud, stopBit, checkbit, callback)
    }
}
