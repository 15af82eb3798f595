/*
 * Fills the system-information-2 beans from hex words by position. Indices 1 to 50 become ASCII
 * text, 51 to 59 become decimals, and every other index gets an empty value. Each bean is then
 * turned into a map, and a null list gives null.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.bean

import com.facebook.react.bridge.WritableNativeMap
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.beanToMap

internal class SystemInfoTwoListTransform(
    private val info: ArrayList<SystemInfoTwo>?,
) : (Array<String>) -> List<WritableNativeMap>? {
    override fun invoke(data: Array<String>): List<WritableNativeMap>? {
        // data[0] is never read, but data needs an entry for every bean index from 1 to 59 that
        // the list reaches.
        return info?.mapIndexed { index, it ->
            if (index in 1 until 51) { //50
                it.value = ParseUtil.hexToASCII(data[index])
            } else if (index in 51 until 60) {//9
                it.value = ParseUtil.hexStringToDecimal(data[index]).toString()
            } else {
                it.value = ""
            }

            when (it.key) {
                "Boot_Version_COM",
                "Software_Version_Stage_COM",
                "Software_Version_Stage_Slave",
                "Software_Version_Stage_Master",
                -> {
                    // A two-character value keeps only its last character. Other lengths are left
                    // unchanged.
                    if (it.value.length == 2) {
                        it.value = it.value.substring(1)
                    }

                }
            }
            it.beanToMap()
        }
    }

}
