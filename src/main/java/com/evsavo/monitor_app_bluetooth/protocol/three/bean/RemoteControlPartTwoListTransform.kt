/*
 * Decodes the hex words of remote control 2 or of the remote-debug block. Bean i is paired with
 * data[i], its value is overwritten in place with the decoded text, and each bean is then turned
 * into a map. A null bean list gives null.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.bean

import com.facebook.react.bridge.WritableNativeMap
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.beanToMap
import com.evsavo.monitor_app_bluetooth.utils.hexHigh
import com.evsavo.monitor_app_bluetooth.utils.hexLow

internal class RemoteControlPartTwoListTransform(
    private val info: ArrayList<RemoteControlPartTwo>?,
) : (Array<String>) -> List<WritableNativeMap>? {
    override fun invoke(data: Array<String>): List<WritableNativeMap>? {
        return info?.mapIndexed { index, it ->
            val originalValue = (if (it.type == "U32" && index != 0) {
                // A U32 at index 0 has no earlier word, so it falls to the single-word branch
                // below. Otherwise data[index - 1] is the high word, and the joined string
                // data[index - 1] + data[index] is parsed as one value.
                ParseUtil.hexStringToLong(
                    data[index - 1] + data[index]
                )
            } else if (it.type == "I32" && index != 0) {
                ParseUtil.hexStringToI32(
                    data[index - 1] + data[index]
                )
            } else if (it.type == "I16") {
                ParseUtil.hexStringToShort(
                    data[index]
                ).toInt()
            } else {
                ParseUtil.hexStringToLong(data[index])
            }).toLong()

            // A null or non-positive accuracy keeps the raw value. Scaling uses Double, so raw 50
            // with accuracy 0.5 gives "25.0".
            it.value = if (it.accuracy?.toDouble() ?: 0.0 > 0) {
                // An accuracy of exactly "1" keeps the integer text, so raw 7 gives "7" and not
                // "7.0".
                if (it.accuracy?.toDoubleOrNull() != 1.0) {
                    "${originalValue * it.accuracy!!.toDouble()}"
                } else {
                    originalValue.toString()
                }
            } else {
                originalValue.toString()
            }

            // This runs after scaling and replaces that result with "high-low" decimals.
            if (it.key.startsWith("RemoteDebug_Control")) {
                it.value = ParseUtil.hexStringToDecimal(data[index].hexHigh())
                    .toString() + "-" + ParseUtil.hexStringToDecimal(data[index].hexLow())
            }


            it.beanToMap()
        }

    }


}
