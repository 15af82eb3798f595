/*
 * Fills each bean's value from the hex string at the same index in data, picking the conversion by
 * key and type, then converts every bean to a React Native map. The beans in info are changed in
 * place before conversion. data must have at least as many entries as info.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.bean

import com.facebook.react.bridge.WritableNativeMap
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.beanToMap
import com.evsavo.monitor_app_bluetooth.utils.hexHigh
import com.evsavo.monitor_app_bluetooth.utils.hexLow
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding

internal class InfoBeanListTransform(
    private val info: ArrayList<InfoBean>?,
) : (Array<String>) -> List<WritableNativeMap> {
    override fun invoke(data: Array<String>): List<WritableNativeMap> {

        return info?.mapIndexed { index, it ->
            it.value = if (it.key.startsWith("Internal_Info")) { //Internal_Info最特殊的值, 需要拼接
                "0x${data[index]}"
            } else if (it.key == "PCU_Software_Version1") {
                // Joins the ASCII text of the hexHigh part with the decimal of the hexLow part,
                // padded to two digits.
                val value1 = ParseUtil.hexToASCII(data[index].hexHigh())
                val value2 = ParseUtil.hexStringToDecimal(data[index].hexLow())
                "$value1${value2.zeroPadding(2)}"
            } else if (it.key == "PCU_Software_Version2") {
                val value = ParseUtil.hexStringToDecimal(data[index].hexHigh())
                "${value.zeroPadding(2)}${
                    ParseUtil.hexStringToDecimal(
                        data[index].hexLow()
                    ).zeroPadding(2)
                }"//不够补0
            } else if (it.type == "ASCII") {
                ParseUtil.hexToASCII(data[index])
            } else { //处理数值
                val originalValue = (if (it.type == "I16") {
                    ParseUtil.hexStringToShort(
                        data[index]
                    ).toInt()
                } else {
                    ParseUtil.hexStringToDecimal(data[index])
                })
                // Scaling applies only for a positive accuracy other than 1; for example, 255 with
                // accuracy 0.1 gives 25.5, with BigDecimal avoiding binary rounding.
                if (it.accuracy > 0 && it.accuracy != 1.0) {
                    originalValue.toBigDecimal().multiply(it.accuracy.toBigDecimal()).toString()
                } else {
                    originalValue.toString()
                }
            }
            it

        }!!.map {
            it.beanToMap()
        }

    }


}
