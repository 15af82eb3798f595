/*
 * Turns register hex strings into React Native maps, pairing each BasicConfigOne in info with the
 * string at the same position in data. Each bean is decoded and passed through beanToMap. A null
 * info gives a null result rather than a list.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.bean

import com.facebook.react.bridge.WritableNativeMap
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.beanToMap
import com.evsavo.monitor_app_bluetooth.utils.decimalPlaces
import com.evsavo.monitor_app_bluetooth.utils.hexHigh
import com.evsavo.monitor_app_bluetooth.utils.hexLow
import com.evsavo.monitor_app_bluetooth.utils.round

/**
 * 基本參數轉換類
 */
internal class BaseConfigOneListTransform(private val info: ArrayList<BasicConfigOne>?) : ((Array<String>) -> List<WritableNativeMap>?) {

    override fun invoke(data: Array<String>): List<WritableNativeMap>? {
        // data must hold at least as many entries as info, because each bean reads data[index];
        // any extra entries are ignored.
        return info?.mapIndexed { index, bean ->
            val value = data[index]
            when (bean.key) {
                "EnergyStatistics_Config" -> {
                    val valueFormat =
                        "${ParseUtil.hexStringToDecimal(value.hexHigh())}-${
                            ParseUtil.hexStringToDecimal(value.hexLow())
                        }"
                    // This branch leaves bean.value untouched. The hyphen-joined decimals of
                    // hexHigh and hexLow are written into the map's "value" key after beanToMap
                    // has run.
                    bean.beanToMap().apply {
                        putString("value", valueFormat)
                    }
                }
                else -> {
                    val valueFormat = if (bean.type == "I16") {
                        ParseUtil.hexStringToShort(value).toInt()
                    } else ParseUtil.hexStringToDecimal(value)
                    val accuracy = bean.accuracy
                    // A non-positive accuracy keeps the raw integer. Otherwise the value
                    // is scaled and rounded to accuracy's decimal places, e.g. 1234 × 0.1 → 123.4.
                    bean.value = if (accuracy.toDouble() > 0.0) {
                        (valueFormat * bean.accuracy.toDouble()).round(bean.accuracy.decimalPlaces())
                    } else valueFormat.toDouble()
                    bean.beanToMap()
                }
            }
        }
    }

}
