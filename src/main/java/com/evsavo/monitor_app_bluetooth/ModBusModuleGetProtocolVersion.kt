/*
 * Holds a Callback until it is applied to a ModBusModule4, then passes the callback to
 * getModbusProtocolVersion.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.four.ModBusModule4

internal class ModBusModuleGetProtocolVersion(val callback: Callback) :(ModBusModule4)->Unit{
    override fun invoke(module: ModBusModule4) {
        module.getModbusProtocolVersion(callback)
    }
}
