/*
 * Requests address 42202, count 1, via BluetoothSource under Protocol.FOUR and, on success, sends
 * hexHigh of the first returned value to the callback.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.Protocol
import com.evsavo.monitor_app_bluetooth.utils.hexHigh

internal class RecorderReadResultAction(private val callback: Callback) : (BluetoothOrderManager) -> Unit {
    override fun invoke(it: BluetoothOrderManager) {
        val code = ModBusProtocol().getCode(42202, 1)
        BluetoothSource.getInstance().write(code, false, Protocol.FOUR, null) {
            if (it.isSuccess(callback)) {
                // A null data list or first entry reaches the callback as null.
                callback(it.code, it.message, it.data?.get(0)?.hexHigh())
            }
            // Called after success and failure alike.
            resumeLoop()
        }
    }

}
