/*
 * Decodes configuration registers into React Native maps by pairing each CoreConfig in info with
 * the hex string at the same index in data. The bean's type chooses the decoder, and for U16 its
 * key may choose a special one. The result is written into bean.value before beanToMap runs, so
 * info is changed in place.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.bean

import com.facebook.react.bridge.WritableNativeMap
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.beanToMap
import com.evsavo.monitor_app_bluetooth.utils.hexHigh
import com.evsavo.monitor_app_bluetooth.utils.hexLow
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding

/**
 * 基本參數轉換類
 *  國家代碼等
 */
internal class CoreConfigListTransform(private val info: ArrayList<CoreConfig>) : ((Array<String>) -> List<WritableNativeMap>) {

    override fun invoke(data: Array<String>): List<WritableNativeMap> {
        return info.mapIndexed { index, bean ->
            val value = data[index]
            // Types other than U16 and ASCII leave bean.value as it was, and the bean is still
            // converted.
            when (bean.type) {
                "U16" -> {
                    when (bean.key) {
                        "Country_Code" -> {
                            value.let {
                                // The two halves each become a decimal padded by zeroPadding(2)
                                // and are joined with a hyphen.
                                val valueFormat =
                                    "${ParseUtil.hexStringToDecimal(it.hexHigh()).zeroPadding(2)}-${
                                        ParseUtil.hexStringToDecimal(
                                            it.hexLow()
                                        ).zeroPadding(2)
                                    }"
                                bean.value = valueFormat
                            }
                        }
                        else -> {
                            val valueFormat = ParseUtil.hexStringToDecimal(value).let {
                                // When a scale applies, toInt cuts off the fraction of the Double
                                // product, e.g. 1234 × 0.1 = 123.4 gives "123".
                                if (bean.accuracy > 0 && bean.accuracy != 1.0) it * bean.accuracy else it
                            }.toInt().toString()
                            bean.value = valueFormat
                        }
                    }
                }
                "ASCII" -> {
                    value.let {
                        val valueFormat =
                            ParseUtil.hexToASCII(it.hexHigh()) + ParseUtil.hexToASCII(it.hexLow())
                        bean.value = valueFormat
                    }
                }
            }
            bean
        }.map {
            it.beanToMap()
        }
    }

}
