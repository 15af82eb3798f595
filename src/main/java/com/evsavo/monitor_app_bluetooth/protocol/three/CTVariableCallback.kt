/*
 * Answers a CT rate query from a result code, a message and an enable flag. A nonzero code is
 * passed straight back. A zero enable answers value 0 without any Bluetooth traffic. Otherwise a
 * read built for RegisterAddress.CT_Rate is written through BluetoothSource, and the reply's first
 * data word fills in the value.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

/**
 * Reports the CT rate; when it is enabled, the value is read from the device first.
 */
internal class CTVariableCallback(private val callback: Callback) :
    (Int, String, Int) -> Unit {
    override fun invoke(resultCode: Int, msg: String, enable: Int) {
        if (resultCode != 0) {
            // The failure path sends only two arguments, code and message, with no map.
            callback.invoke(resultCode, msg)
        } else {
            val map = Arguments.createMap()
            map.putString("key", "CT_rate")
            map.putInt("enable", enable)
            if (enable == 0) {
                map.putInt("value", 0)
                callback.invoke(resultCode, msg, map)
            } else {
                val code = ModBusProtocol().getCode(
                    RegisterAddress.CT_Rate,
                    1
                )
                // The map already holds key and enable, and the reply handler completes it, so the
                // callback fires only once the device answers successfully.
                BluetoothSource.getInstance().write(code) { bean: ResultBean ->
                    bean.isSuccess(callback).let {
                        if (it) {
                            map.putInt(
                                "value",
                                ParseUtil.hexStringToDecimal(bean.data!![0])
                            )
                            callback.invoke(
                                bean.code,
                                bean.message, map
                            )
                        }
                    }
                }
            }
        }
    }

}
