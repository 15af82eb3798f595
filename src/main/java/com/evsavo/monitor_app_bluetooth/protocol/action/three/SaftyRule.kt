/*
 * Reads and writes a device's safety-rule register table, and its country/region/version header,
 * through Modbus requests sent over Bluetooth. The table is split into 64-register blocks starting
 * at hex 0800, and each block's address is 0800 plus 0x40 times its index. Multi-block operations
 * send the next request only from the previous response's callback, so requests never overlap.
 * readDeviceSafteRules first reads the two header registers at 2004, then walks nine blocks
 * through readDeviceRules. It collects raw hex for a checksum and decimal text for display.
 */
package com.evsavo.monitor_app_bluetooth.protocol.action.three

import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.CallbackBean
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.SaftyRuleUtlis
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding

class SaftyRule {

    /**
     * 安规寄存器地址
     */
    val Safty_Rule = "0800"

    /**
     * 国家码寄存器地址
     */
    val Country_Code = "2004"

    /**
     * 写入安规
     */
    fun writeRule(text: String, callback: ((Int) -> Unit)? = null) {
        // Callback codes: 1 means the checksum passed and the header write is being sent; 2 means
        // the text was rejected and nothing is written.
        if (SaftyRuleUtlis.verificationCS(text)) {
            callback?.invoke(1)
            val header = SaftyRuleUtlis.getHeader(text)
            // The header is written as two registers starting at the country-code address 2004.
            val code = ModBusProtocol().getCode(
                Country_Code,
                2,
                header
            )
            BluetoothSource.getInstance().write(code, callback =
            WriteRuleCallback(text, callback, this@SaftyRule))
        } else {
            callback?.invoke(2)
        }
    }

    /**
     * 读取安规
     */
    fun readRule(
        list: ArrayList<String?>?,
        index: Int,
        builder: StringBuilder,
        callBack: () -> Unit
    ) {
        // A null list counts as size zero, so callBack runs at once without any request.
        if (index < (list?.size ?: 0)) {
            // Block address example: index 2 gives 2048 + 64*2 = 2176, which is hex 0880, padded
            // to four digits.
            val offset =
                ParseUtil.decimalToHexString(ParseUtil.hexStringToDecimal(Safty_Rule) + ParseUtil.hexStringToDecimal(
                    "40"
                ) * index)
                    .zeroPadding(4)
            val code = ModBusProtocol().getCode(offset, 0x40)
            BluetoothSource.getInstance().write(code, callback =
            ReadRuleCallback(callBack, builder, this@SaftyRule, list, index))

        } else {
            callBack()
        }

    }

    /**
     * 写入安规
     */
    fun writeRule(list: ArrayList<String?>?, index: Int, callBack: (Boolean) -> Unit) {
        if (index < (list?.size ?: 0)) {
            val offset =
                ParseUtil.decimalToHexString(ParseUtil.hexStringToDecimal(Safty_Rule) + ParseUtil.hexStringToDecimal(
                    "40"
                ) * index)
                    .zeroPadding(4)
            // Sends list[index] as the 64-register payload of block index.
            val code = ModBusProtocol().getCode(offset, 0x40, list?.get(index))
            BluetoothSource.getInstance().write(code, callback =
            WriteRuleListCallback(callBack, this@SaftyRule, list, index))

        } else {
            // Reports true once the index has passed the last list entry.
            callBack(true)
        }

    }

    /**
     * 读取设备安规
     */
    fun readDeviceRules(
        index: Int,
        ver: String,
        builder: StringBuilder,
        result: StringBuilder,
        callBack: (Int, String) -> Unit
    ) {
        // Nine blocks of 64 registers cover decimal 2048 to 2623, hex 0800 to 0A3F.
        if (index < 9) {
            val address =
                ParseUtil.hexStringToDecimal(Safty_Rule) + ParseUtil.hexStringToDecimal("40") * index
            val offset = ParseUtil.decimalToHexString(address)
                .zeroPadding(4)
            val code = ModBusProtocol().getCode(offset, 0x40)
            BluetoothSource.getInstance().write(code, callback = { resultBean ->
                if (resultBean.isSuccess()) {
                    // Each block becomes one line, prefixed with its 1-based number, e.g. "1:".
                    result.append(index + 1).append(":")
                    resultBean.data?.forEachIndexed { i, s ->
                        if (s != null) {
                            // builder keeps the raw hex values in register order for the checksum,
                            // while result keeps their decimal text.
                            builder.append(s)
                            // register is the decimal address; e.g. 2247 is hex 08C7, which is
                            // block 3, offset 7.
                            val register = address + i
                            // 这些寄存器的值按有符号数解析
                            if (register in 2247 until 2250 || register == 2309 || register in 2313 until 2322
                                || register in 2433 until 2443 || register == 2453
                            ) {
                                result.append(ParseUtil.hexStringToShort(s)).append(',')
                            } else {
                                result.append(ParseUtil.hexStringToDecimal(s)).append(',')
                            }
                        }
                    }
                    result.append("\n")
                    // Recursing from inside the callback keeps the reads strictly sequential.
                    readDeviceRules(index + 1, ver, builder, result, callBack)

                } else {
                    // A failed block stops the chain; the caller receives only the code and
                    // message, not the lines gathered so far.
                    callBack(resultBean.code, resultBean.message)
                }
            }
            )

        } else {
            callBack(0, "读取成功")
        }
    }

    /**
     * 读取设备安全规则
     */
    fun readDeviceSafteRules(callback: (CallbackBean) -> Unit) {
        val builder = StringBuilder()
        val result = StringBuilder()

        val code = ModBusProtocol().getCode(Country_Code, 2)
        BluetoothSource.getInstance().write(code, callback = { resultBean ->
            if (resultBean.isSuccess()) {
                // The header must be exactly two registers: country and region in the first,
                // version in the second.
                if (resultBean.data?.size == 2) {
                    resultBean.data?.let { data ->
                        val country =
                            ParseUtil.hexStringToDecimal(data[0]?.substring(0, 2)).zeroPadding(2)
                        val region =
                            ParseUtil.hexStringToDecimal(data[0]?.substring(2)).zeroPadding(2)
                        val version = ParseUtil.hexStringToDecimal(data[1])
                        val ver = "${country}-${region}-${version}"
                        val resultUp =
                            "COUNTRY&Region&Ver:${country},${region},${version},\n"
                        readDeviceRules(0, ver, builder, result) { code, msg ->
                            if (code == 0) {
                                // The checksum covers the two raw header values followed by every
                                // block's hex strings, in read order.
                                val checksum = SaftyRuleUtlis.getCS("${data[0]}${data[1]}${builder}")
                                // content is the header line, then nine numbered lines of
                                // comma-separated values, then the checksum.
                                val content = "${resultUp}${result}${checksum}"
                                val map = HashMap<String, String>()
                                map["content"] = content
                                callback(CallbackBean(code, msg, map))
                            } else {
                                callback(CallbackBean(code, msg))
                            }
                        }
                    }
                } else {
                    // Any register count other than two is reported as code 16.
                    callback(CallbackBean(16, "读取失败"))
                }
            } else {
                callback(CallbackBean(resultBean.code, resultBean.message))
            }
        })
    }
}
