/*
 * Captures an index and a React callback; applied to a ModBusModule3, it calls getEmsConfigInfo
 * with the index first, then the callback.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.ModBusModule3

internal class EmsConfigInfoRequest(
    private val index: Int,
    private val callback: Callback
    ) : (ModBusModule3) -> Unit {
    override fun invoke(module: ModBusModule3) {
        module.getEmsConfigInfo(index, callback)
    }
}
