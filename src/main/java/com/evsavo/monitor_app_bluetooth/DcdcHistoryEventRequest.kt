/*
 * Captures a page number and a React callback; applied to a ModBusModule3, it calls
 * getDcdcHistoryEvent with the page first, then the callback.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.ModBusModule3

internal class DcdcHistoryEventRequest(
        private val page: Int,
        private val callback: Callback
    ) : (ModBusModule3) -> Unit {
    override fun invoke(module: ModBusModule3) {
        module.getDcdcHistoryEvent(page, callback)
    }
}
