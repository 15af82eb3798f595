/*
 * Reports local upgrade status: the first data word is split into high and low halves, each is
 * converted with ParseUtil.hexStringToDecimal, and a map whose value is "high-low" goes to the JS
 * callback.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.hexHigh
import com.evsavo.monitor_app_bluetooth.utils.hexLow
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

internal class UpdateProgressCallback(private val callback: Callback) : (ResultBean) -> Unit {

    override operator fun invoke(bean: ResultBean) {
        bean.run {
            if (isSuccess(callback)) {
                val param: HashMap<String, Any?> = HashMap()
                // data!! throws NullPointerException if data is null; only element 0 is used, for
                // both halves.
                val high = ParseUtil.hexStringToDecimal(data!![0].hexHigh())
                val low = ParseUtil.hexStringToDecimal(data!![0].hexLow())

                param["key"] = "Local_Upgrade_Status"
                param["value"] = "$high-$low"

                // makeNativeMap copies the HashMap into a map that can cross the React Native
                // bridge.
                val result = Arguments.makeNativeMap(param)

                callback.invoke(code, message, result)
            }
        }
    }
}
