/*
 * Stores a Callback and, once applied to a ModBusModule3, forwards it unchanged to
 * getRemoteDebuggerControlsWord.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.ModBusModule3

internal class ModBusModuleGetRemoteDebuggerControlsWord(val callback: Callback) :(ModBusModule3)->Unit{
    override fun invoke(module: ModBusModule3) {
        module.getRemoteDebuggerControlsWord(callback)
    }
}
