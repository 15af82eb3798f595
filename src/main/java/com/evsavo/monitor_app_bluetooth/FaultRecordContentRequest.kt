/*
 * Captures an index name, a count and a React callback; applied to a ModBusModule4, it calls
 * readRecorderInfo with them in that order.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.four.ModBusModule4

internal class FaultRecordContentRequest(
    private val indexName: String,
    private val num: Int,
    private val callback: Callback
    ) : (ModBusModule4) -> Unit {
    override fun invoke(module: ModBusModule4) {
        module.readRecorderInfo(indexName, num, callback)
    }
}
