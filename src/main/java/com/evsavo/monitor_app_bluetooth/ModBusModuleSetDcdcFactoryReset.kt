/*
 * Captures the clearEvent and clearAll flags plus a Callback; applying it to a ModBusModule3
 * passes them, in that order, to setDcdcFactoryReset.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.ModBusModule3

internal class ModBusModuleSetDcdcFactoryReset(val clearEvent: Boolean, val clearAll: Boolean, val callback: Callback) :(ModBusModule3)->Unit{
    override fun invoke(module: ModBusModule3) {
        module.setDcdcFactoryReset(clearEvent, clearAll, callback)
    }
}
