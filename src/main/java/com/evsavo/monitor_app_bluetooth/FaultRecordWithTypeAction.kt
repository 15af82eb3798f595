/*
 * Stores fault-record arguments; invoking it with a ModBusModule3 forwards type, num, page and
 * callback, in that order, to setFaultRecordWithType.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.ModBusModule3

internal class FaultRecordWithTypeAction(
    private val type: Int,
    private val num: Int,
    private val page: Int,
    private val callback: Callback
) :
    (ModBusModule3) -> Unit {

    override fun invoke(it: ModBusModule3) {
        it.setFaultRecordWithType(type, num, page, callback)
    }
}
