/*
 * Decodes DCDC register hex strings into React Native maps, one per DcdcInfoBean in info, matched
 * by position in data. Key suffixes and a fixed set of version keys are checked before type, so
 * those keys never reach the type-based decoding. Each decoded string is stored in bean.value,
 * changing the beans in info, and the beans are then passed through beanToMap.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.bean

import com.facebook.react.bridge.WritableNativeMap
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.beanToMap
import com.evsavo.monitor_app_bluetooth.utils.hexHigh
import com.evsavo.monitor_app_bluetooth.utils.hexLow
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding
import java.math.BigDecimal

/**
 * DCDC 数据转换
 */
internal class DcdcInfoListTransform(
    private val info: ArrayList<DcdcInfoBean>?
) : ((Array<String>) -> List<WritableNativeMap>) {

    override fun invoke(data: Array<String>): List<WritableNativeMap> {
        // A null info makes the final !! throw rather than return an empty list.
        return info?.mapIndexed { index, bean ->
            val value = data[index]
            val valueFormat: String = when {
                // Start and end times join the hexHigh decimal and the hexLow decimal with a
                // colon; only the second part is padded by zeroPadding(2).
                bean.key.endsWith("_time_start") -> {
                    "${ParseUtil.hexStringToDecimal(value.hexHigh())}:" +
                            "${ParseUtil.hexStringToDecimal(value.hexLow()).zeroPadding(2)}"
                }
                bean.key.endsWith("_time_end") -> {
                    "${ParseUtil.hexStringToDecimal(value.hexHigh())}:" +
                            "${ParseUtil.hexStringToDecimal(value.hexLow()).zeroPadding(2)}"
                }
                // These version keys join the two half decimals with a hyphen, with no padding.
                bean.key in listOf(
                    "ARM_APP_version_add",
                    "ARM_APP_version_add_1",
                    "ARM_boot_version_add",
                    "ARM_boot_version_add_1",
                    "DSP_APP_version_add",
                    "DSP_APP_version_add_1",
                    "DSP_boot_version_add",
                    "DSP_boot_version_add_1"
                ) -> {
                    "${ParseUtil.hexStringToDecimal(value.hexHigh())}-${
                        ParseUtil.hexStringToDecimal(
                            value.hexLow()
                        )
                    }"
                }
                else -> {
                    when {
                        bean.type == "ASCII" -> ParseUtil.hexToASCII(value)
                        // BCD16 shows the hexHigh and hexLow text as it is, with no numeric
                        // conversion.
                        bean.type == "BCD16" -> "${value.hexHigh()}:${value.hexLow()}"
                        // U32 由前一个寄存器与当前寄存器拼接
                        bean.type == "U32" && index != 0 -> {
                            // The previous register's hex is placed before the current one, and
                            // the joined string is parsed as a Long. At index 0 there is no
                            // previous register, so that value falls through to the 16-bit branch
                            // below.
                            ParseUtil.hexStringToLong(data[index - 1] + value).toString()
                        }
                        else -> {
                            val parse = if (bean.type == "I16") {
                                ParseUtil.hexStringToShort(value).toInt()
                            } else ParseUtil.hexStringToDecimal(value)
                            // Scaling goes through a BigDecimal built from accuracy's string form,
                            // so 1234 × 0.01 gives "12.34" with no binary rounding noise.
                            if (bean.accuracy > 0 && bean.accuracy != 1.0) {
                                BigDecimal.valueOf(parse.toLong())
                                    .multiply(BigDecimal(bean.accuracy.toString()))
                            } else {
                                parse
                            }.toString()
                        }
                    }
                }
            }
            // The bean itself is changed here, so the caller's list holds the decoded strings
            // afterwards.
            bean.value = valueFormat
            bean
        }?.map { it.beanToMap() }!!
    }

}
