/*
 * Despite its name, applying it to a ModBusModule4 calls getRecorderReadResult and passes the
 * stored Callback through.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.four.ModBusModule4

internal class ModBusModuleGetUSBFaultRecordData(val callback: Callback) :(ModBusModule4)->Unit{
    override fun invoke(module: ModBusModule4) {
        module.getRecorderReadResult(callback)
    }
}
