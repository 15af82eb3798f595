/*
 * Reports ControlWord1 from a successful ResultBean as a map holding its key, an enable fixed at 1
 * and a value decoded from the reply's first data word.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

internal class DpwmEnableCallback(private val callback: Callback) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        bean.isSuccess(callback).let {
            if (it) {
                val map = Arguments.createMap()
                map.putString("key", "ControlWord1")
                // Enable is always 1 here, unlike the CT rate callback, which passes through the
                // enable flag it is given.
                map.putInt("enable", 1)
                // Needs non-null data with at least one word, otherwise this line throws; for
                // example, "0003" gives value 3.
                map.putInt("value", ParseUtil.hexStringToDecimal(bean.data!![0]))
                callback.invoke(bean.code, bean.message, map)
            }
        }
    }
}
