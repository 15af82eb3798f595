/*
 * Defers a recorder trigger: invoking it with a ModBusModule4 calls triggerRecorder with only the
 * stored callback.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.four.ModBusModule4

internal class UsbFaultRecordAction(
    private val callback: Callback
) : (ModBusModule4) -> Unit {

    override fun invoke(it: ModBusModule4) {

        it.triggerRecorder(callback)


    }
}
