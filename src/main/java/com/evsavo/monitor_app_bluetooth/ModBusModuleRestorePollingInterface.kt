/*
 * A stateless singleton function that calls restorePollingInterface when applied to a
 * ModBusModule4, with no callback involved.
 */
package com.evsavo.monitor_app_bluetooth

import com.evsavo.monitor_app_bluetooth.protocol.four.ModBusModule4

internal object ModBusModuleRestorePollingInterface :(ModBusModule4)->Unit{
    override fun invoke(module: ModBusModule4) {
        module.restorePollingInterface()
    }
}
