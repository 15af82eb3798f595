/*
 * Holds an array and callback until invoked with a ModBusModule4, then forwards both unchanged to
 * setIntelligentLoadBlockData, so creating it sends nothing.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableArray
import com.evsavo.monitor_app_bluetooth.protocol.four.ModBusModule4

internal class IntelligentLoadBlockDataAction(
    private val array: ReadableArray,
    private val callback: Callback
) :
    (ModBusModule4) -> Unit {

    override fun invoke(it: ModBusModule4) {
        it.setIntelligentLoadBlockData(array, callback)
    }
}
