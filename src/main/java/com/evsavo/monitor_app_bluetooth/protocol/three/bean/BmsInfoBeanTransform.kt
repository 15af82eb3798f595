/*
 * Decodes BMS register hex strings into React Native maps, one per BmsInfoBean in info, matched by
 * position in data. The bean's key chooses the decoder: timestamp keys go through timestampFormat,
 * two keys split a register into hyphen-joined parts, and the rest decode by type as ASCII, signed
 * I16 or unsigned values scaled by accuracy. Each decoded string is stored in bean.value, so the
 * beans in info are changed, and every bean is then turned into a map.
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
 * BMS 数据转换
 */
internal class BmsInfoBeanTransform(private val info: ArrayList<BmsInfoBean>?) : ((Array<String>) -> List<WritableNativeMap>) {

    override fun invoke(data: Array<String>): List<WritableNativeMap> {
        // When info is null, the !! below throws instead of returning an empty list.
        return info?.mapIndexed { index, bean ->
            val value = data[index]
            val valueFormat: String = when (bean.key) {
                "Pack_RT_Timestamp" -> {
                    // Timestamp keys ignore index and always decode data[0] and data[1]. The
                    // result therefore depends on the first two entries of the array, not on this
                    // bean's own register.
                    timestampFormat(data)
                }
                "Pack_Fault_Timestamp" -> {
                    timestampFormat(data)
                }
                "BaPack_Number" -> {
                    "${ParseUtil.hexStringToDecimal(data[index].hexHigh())}-${
                        ParseUtil.hexStringToDecimal(
                            data[index].hexLow()
                        )
                    }"
                }
                "Pack_Fault_ID" -> {
                    // The register is expanded to a bit string and cut into three pieces: from
                    // position 8 onward, from 4 to 8, and from 0 to 4. Each piece is parsed on its
                    // own as a decimal.
                    val binaryString = ParseUtil.hexStringToBinaryString(data[index])
                    val hour = ParseUtil.binaryStringToDecimal(binaryString.substring(8)).toString()
                    val minute = ParseUtil.binaryStringToDecimal(binaryString.substring(4, 8)).toString()
                    val second = ParseUtil.binaryStringToDecimal(binaryString.substring(0, 4)).toString()
                    "$hour-$minute-$second"
                }
                "BMS_Sys_Time" -> {
                    timestampFormat(data)
                }
                else -> {
                    if (bean.type == "ASCII") {
                        ParseUtil.hexToASCII(value)
                    } else {
                        val parse = if (bean.type == "I16") {
                            ParseUtil.hexStringToShort(value).toInt()
                        } else ParseUtil.hexStringToDecimal(value)
                        // accuracy enters BigDecimal through its string form, so the product is
                        // exact in decimal, e.g. 1234 × 0.1 gives "123.4". An accuracy of 1.0, or
                        // one not above 0, leaves the integer text as it is.
                        if (bean.accuracy > 0 && bean.accuracy != 1.0) {
                            BigDecimal.valueOf(parse.toLong())
                                .multiply(BigDecimal(bean.accuracy.toString()))
                        } else {
                            parse
                        }.toString()
                    }
                }
            }
            bean.value = valueFormat
            bean
        }!!.map {
            it.beanToMap()
        }
    }

    // 时间戳取前两个寄存器，按位反转后逐段解析
    private fun timestampFormat(data: Array<String>): String {
        // The two registers are joined into one hex string and padded by zeroPadding(32). The
        // result is reversed so that substring(0, 6) holds the lowest six bits.
        val binaryString = ParseUtil.hexStringToBinaryString("${data[0]}${data[1]}").let {
            it.zeroPadding(32).reversed()
        }
        // Fields are cut from the low end with widths 6, 6, 5, 5, 4 and 6, each reversed back to
        // its high bit first before it is parsed.
        val year = ParseUtil.binaryStringToDecimal(binaryString.substring(0, 6).reversed()).zeroPadding(2)
        val month =
            ParseUtil.binaryStringToDecimal(binaryString.substring(6, 12).reversed()).zeroPadding(2)
        val day =
            ParseUtil.binaryStringToDecimal(binaryString.substring(12, 17).reversed()).zeroPadding(2)
        val hour =
            ParseUtil.binaryStringToDecimal(binaryString.substring(17, 22).reversed()).zeroPadding(2)
        val minute =
            ParseUtil.binaryStringToDecimal(binaryString.substring(22, 26).reversed()).zeroPadding(2)
        val second =
            ParseUtil.binaryStringToDecimal(binaryString.substring(26, 32).reversed()).zeroPadding(2)
        // Each field is padded by zeroPadding(2) before it is placed into this fixed "20…-…-…
        // …:…:…" pattern.
        return "20$second-$minute-$hour $day:$month:$year"
    }

}
