/*
 * Stores a Callback and, when applied to a ModBusModule3, forwards it to getUpdateProgress,
 * keeping no other state.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.ModBusModule3

internal class ModBusModuleGetUpdateProgress(val callback: Callback) :(ModBusModule3)->Unit{
    override fun invoke(module: ModBusModule3) {
        module.getUpdateProgress(callback)
    }
}
