/*
 * Builds a two-entry array for a successful upgrade result: the first map holds the first data
 * word as a high-low pair, and the second holds the second word in decimal. Both maps are pushed
 * in that order, and the array goes to the JS callback with code and message.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.hexHigh
import com.evsavo.monitor_app_bluetooth.utils.hexLow
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

internal class UpgradeResultCallback(private val callback: Callback) : (ResultBean) -> Unit {

    override operator fun invoke(bean: ResultBean) {
        bean.run {
            if (isSuccess(callback)) {
                val array: WritableArray = Arguments.createArray()
                val map: WritableMap = Arguments.createMap().apply {
                    putString("key", "Upgrade_Result")
                    // Both halves of the first word in decimal, as "high-low" (the progress
                    // callback's form).
                    putString(
                        "value",
                        "${ParseUtil.hexStringToDecimal(data?.get(0)?.hexHigh())}-${ParseUtil.hexStringToDecimal(
                            data?.get(0)?.hexLow()
                        )}"
                    )
                }
                // Upgrade_Result is pushed first, so it sits at index 0 and Upgrade_Result1 at
                // index 1.
                array.pushMap(map)

                // Because of the safe calls, a null data passes null to hexStringToDecimal instead
                // of throwing, but a non-null list with fewer than two elements makes get(1) throw
                // IndexOutOfBoundsException.
                val map1: WritableMap = Arguments.createMap().apply {
                    putString("key", "Upgrade_Result1")
                    putString(
                        "value",
                        "${ParseUtil.hexStringToDecimal(data?.get(1))}"
                    )
                }
                array.pushMap(map1)

                // The payload is the array of both maps, not a single map.
                callback.invoke(code, message, array)
            }
        }
    }
}
