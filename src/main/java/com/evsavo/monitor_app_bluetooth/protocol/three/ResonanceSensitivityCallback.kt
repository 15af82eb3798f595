/*
 * Turns a successful ResultBean into a React Native map describing one setting, with a fixed range
 * of "1" to "100" and the first data word converted by ParseUtil.hexStringToDecimal, then sends it
 * to the JS callback with the bean's code and message.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableMap
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

internal class ResonanceSensitivityCallback(private val callback: Callback) : (ResultBean) -> Unit {
    override operator fun invoke(bean: ResultBean) {
        bean.run {
            if (isSuccess(callback)) {
                val map: WritableMap = Arguments.createMap().apply {
                    putString("key", "Resonance_Sensitivity")
                    putInt("enable", 1)
                    putString("min", "1")
                    putString("max", "100")

                    // Only element 0 of data is read, and data!! throws NullPointerException when
                    // data is null.
                    putInt("value", ParseUtil.hexStringToDecimal(data!![0]))
                }
                callback.invoke(code, message, map)
            }
        }
    }
}
