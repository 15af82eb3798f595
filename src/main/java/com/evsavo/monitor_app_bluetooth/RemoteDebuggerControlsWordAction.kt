/*
 * Keeps an array and callback so that invoking it with a ModBusModule3 hands both, unchanged, to
 * setRemoteDebuggerControlsWord; constructing it triggers nothing.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableArray
import com.evsavo.monitor_app_bluetooth.protocol.three.ModBusModule3

internal class RemoteDebuggerControlsWordAction(
    private val array: ReadableArray,
    private val callback: Callback
) :
    (ModBusModule3) -> Unit {

    override fun invoke(it: ModBusModule3) {
        it.setRemoteDebuggerControlsWord(array, callback)
    }
}
