/*
 * Writes a ModBusProtocol request for address 42204, count 1, through BluetoothSource and passes a
 * successful reply to the React Native callback.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.Protocol

internal class CheckIsFirstPowerOnAction(private val callback: Callback) : (BluetoothOrderManager) -> Unit {
    override fun invoke(it: BluetoothOrderManager) {
        // Reads the single first-power-on register
        val code = ModBusProtocol().getCode(42204, 1)
        BluetoothSource.getInstance().write(code, false, Protocol.FOUR, null) {
            if (it.isSuccess(callback)) {
                // A null first entry falls back to "0"; hex "0A" is sent as "10".
                callback(it.code, it.message, it.data?.let { data -> (data[0] ?: "0").toInt(16).toString() })
            }
            // Runs after failure too.
            resumeLoop()
        }
    }

}
