package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol

/*******************************************************************
 *功	能	： 是否开启回流打功率回调
 *******************************************************************/
internal class HardRefluxConfigCallback(
    private val callback: Callback
) : (Int, String, Int) -> Unit {
    override fun invoke(code: Int, message: String, enable: Int) {
        // Any nonzero code is an error; only code and message go back, with no map.
        if (code != 0) {
            callback.invoke(code, message)
        } else {
            val map = Arguments.createMap()
            map.putString("key", "Hard_Reflux_Config")
            map.putInt("enable", enable)
            // When disabled, value is reported as 0 without sending a second request.
            if (enable == 0) {
                map.putInt("value", 0)
                callback.invoke(code, message, map)
            } else {
                // The final reply carries the code and message of this request's result.
                val command = ModBusProtocol().getCode(RegisterAddress.Hard_Reflux_Config, 1)
                // Only the command and the result handler are given; the other write options keep their defaults
                BluetoothSource.getInstance().write(command) {
                    HardRefluxConfigMapCallback(
                        callback,
                        map
                    ).invoke(it)
                }
            }
        }
    }
}
