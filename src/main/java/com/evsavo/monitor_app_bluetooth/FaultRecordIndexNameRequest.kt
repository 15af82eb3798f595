/*
 * Function object over ModBusModule4 that, once invoked, calls readRecorderIndex with the React
 * callback captured at construction.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.four.ModBusModule4

internal class FaultRecordIndexNameRequest(private val callback: Callback) : (ModBusModule4) -> Unit {
    override fun invoke(module: ModBusModule4) {
        module.readRecorderIndex(callback)
    }
}
