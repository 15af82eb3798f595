/*
 * Moves safety-rule data between the app and an inverter over Bluetooth Modbus requests and
 * reports each stage to the React Native side as events. Writing checks the rule text locally,
 * writes the two country registers, then writes 64-register blocks one after another, reads the
 * country registers and the same number of blocks back, and compares the text's tail checksum with
 * that data. Reading fetches the country registers, then nine blocks, building raw hex and a
 * numbered decimal listing, with one progress event per block. Every step is chained through write
 * callbacks and one-shot Timer delays, so a failed step ends the chain with no later events.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.action

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.evsavo.monitor_app_bluetooth.protocol.three.RegisterAddress
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil.decimalToHexString
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil.hexStringToDecimal
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil.hexStringToShort
import com.evsavo.monitor_app_bluetooth.utils.sendEvent
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding
import com.evsavo.monitor_app_bluetooth.utils.SaftyRuleUtlis
import java.util.Timer
import java.util.TimerTask

/**
 * Holds no state; each operation carries its buffers and position in its arguments, so separate
 * transfers share only BluetoothSource.instance.
 */
class SaftyRule {

    /**
     * 写安规文件
     * @param reactContext ReactApplicationContext
     * @param text String 安规文件字符串（单行）
     */
    fun writeRule(reactContext: ReactApplicationContext, text: String) {
        // 校验字符串是否匹配
        if (SaftyRuleUtlis.verificationCS(text)) {
            // 回调本地校验成功提示
            val event = Arguments.createMap()
            // In a successful run, code 0 on SFCheckSatftyRuleFile is sent three times: after this
            // local check, after the last block is written, and after the read-back matches; codes
            // 1, 2 and 4 each end the run.
            event.putInt("code", 0)
            event.putString("msg", "本地校验通过")
            sendEvent(reactContext, "SFCheckSatftyRuleFile", event)
            // 解析类型头部字段
            val headerContent = SaftyRuleUtlis.getHeader(text)
            // 写入国家和地区
            val writeCode = ModBusProtocol().getCode(RegisterAddress.Country_Code, 2, headerContent)
            BluetoothSource.instance.write(writeCode) { resultBean ->
                if (resultBean.isSuccess()) {
                    // ruleContent holds one entry per 64-register block; its size decides how many
                    // blocks are written and later read back.
                    val ruleContent = SaftyRuleUtlis.getRuleContent(text)
                    // 写入安规，每次写0x40个寄存器
                    // 延时800毫秒发送
                    Timer().let { timer -> timer.schedule(object : TimerTask() {
                        override fun run() {
                            // Cancelling inside run lets this Timer's background thread end once
                            // its single task has run, so each delay leaves no thread behind.
                            timer.cancel()
                            writeRule(reactContext, ruleContent, 0) {
                                val e = Arguments.createMap()
                                e.putInt("code", 0)
                                e.putString("msg", "安规写入成功")
                                sendEvent(reactContext, "SFCheckSatftyRuleFile", e)
                                // sb collects the raw register strings read back: first the two
                                // country registers, then every rule block in address order.
                                val sb = StringBuilder()
                                // 读取逆变器安规
                                val readCode =
                                    ModBusProtocol().getCode(RegisterAddress.Country_Code, 2)
                                // The two country registers are read back first, so sb starts with
                                // them ahead of the block data.
                                BluetoothSource.instance.write(readCode) { resultBean ->
                                    resultBean.data?.forEach {
                                        it?.let { item ->
                                            sb.append(item)
                                        }
                                    }
                                    Timer().let { timer -> timer.schedule(object : TimerTask() {
                                        override fun run() {
                                            timer.cancel()
                                            // readRule gets ruleContent only for its size; it
                                            // reads that many blocks into sb and runs this lambda
                                            // after the last one.
                                            readRule(reactContext, ruleContent, 0, sb) {
                                                val deviceRule = sb.toString()
                                                val cs =
                                                    SaftyRuleUtlis.getTail(text)
                                                // The tail checksum from the original text is
                                                // checked against the concatenated hex read from the
                                                // device; true reports code 0, false code 4.
                                                if (SaftyRuleUtlis.verificationCS(
                                                        cs,
                                                        deviceRule
                                                    )
                                                ) {
                                                    val e1 = Arguments.createMap()
                                                    e1.putInt("code", 0)
                                                    e1.putString("msg", "安规检验成功")
                                                    sendEvent(reactContext, "SFCheckSatftyRuleFile", e1)
                                                } else {
                                                    val e1 = Arguments.createMap()
                                                    e1.putInt("code", 4)
                                                    e1.putString("msg", "安规检验失败")
                                                    sendEvent(reactContext, "SFCheckSatftyRuleFile", e1)
                                                }
                                            }
                                        }
                                    }, 800) }
                                }
                            }
                        }
                    }, 800) }
                } else {
                    // 回调 写安规失败提示
                    val e = Arguments.createMap()
                    // Code 2 here covers a failed country write; the list overload of writeRule
                    // sends the same code for a failed block.
                    e.putInt("code", 2)
                    e.putString("msg", "安规写入失败")
                    sendEvent(reactContext, "SFCheckSatftyRuleFile", e)
                }
            }
        } else {
            //回调本地校验失败提示
            val event = Arguments.createMap()
            // When the local check fails no Bluetooth request is sent at all.
            event.putInt("code", 1)
            event.putString("msg", "本地校验失败")
            sendEvent(reactContext, "SFCheckSatftyRuleFile", event)
        }
    }

    //读取逆变器安规转换字符串
    fun readRule(
        reactContext: ReactApplicationContext,
        list: ArrayList<String>?,
        index: Int,
        builder: StringBuilder,
        callBack: () -> Unit
    ) {
        // The list is used only for its size; a null or empty list skips every read and calls
        // callBack at once.
        if (index < (list?.size ?: 0)) {
            //获取地址递增的地址
            val address: String =
                decimalToHexString(hexStringToDecimal(RegisterAddress.Safty_Rule) + hexStringToDecimal(
                    "40"
                ) * index)
            // Block n starts 0x40 registers after block n-1: index 0 reads from Safty_Rule itself,
            // index 2 from Safty_Rule plus 128. zeroPadding widens the hex address to four
            // characters before it goes into the 64-register read request.
            val readCode = ModBusProtocol().getCode(zeroPadding(address, 4), 64)
            BluetoothSource.instance.write(readCode) { reslutBean ->
                if (reslutBean.isSuccess()) {
                    reslutBean.data?.forEach {
                        it?.let { item ->
                            builder.append(item)
                        }
                    }
                    // 100 ms separates block requests; the next call runs on the timer's thread
                    // after this one has returned, so the chain does not nest on one stack.
                    Timer().let { timer -> timer.schedule(object : TimerTask() {
                        override fun run() {
                            timer.cancel()
                            readRule(reactContext, list, index + 1, builder, callBack)
                        }
                    }, 100) }
                } else {
                    // A failed block read ends the verification with code 4 and callBack never
                    // runs, so no comparison takes place.
                    val event = Arguments.createMap()
                    event.putInt("code", 4)
                    event.putString("msg", "安规检验失败")
                    sendEvent(reactContext, "SFCheckSatftyRuleFile", event)
                }
            }
        } else {
            callBack()
        }
    }

    /**
     * 写安规文件
     * @param reactContext ReactApplicationContext
     * @param list ArrayList<String>  安规内容列表
     * @param index Int  写入的下标
     * @param callBack Function0<Unit>  写完所有安规后的回调
     */
    fun writeRule(
        reactContext: ReactApplicationContext,
        list: ArrayList<String>?,
        index: Int,
        callBack: () -> Unit
    ) {
        // Blocks are written strictly in order with one request in flight; an index equal to the
        // list size, or a null list, ends the chain through callBack.
        if (index < (list?.size ?: 0)) {
            //获取地址递增的地址
            val address: String =
                decimalToHexString(hexStringToDecimal(RegisterAddress.Safty_Rule) + hexStringToDecimal(
                    "40"
                ) * index)
            // Each entry is sent as the data for 64 registers at its block address, computed the
            // same way as in readRule.
            val writeCode =
                ModBusProtocol().getCode(zeroPadding(address, 4), 64, list?.get(index))
            BluetoothSource.instance.write(writeCode) { reslutBean ->
                if (reslutBean.isSuccess()) {
                    //延迟100毫秒在发送
                    Timer().let { timer -> timer.schedule(object : TimerTask() {
                        override fun run() {
                            timer.cancel()
                            // The next block is written only after this one succeeds and a 100 ms
                            // pause passes.
                            writeRule(reactContext, list, index + 1, callBack)
                        }
                    }, 100) }
                } else {
                    // 回调 写安规失败提示
                    val e = Arguments.createMap()
                    // A failed block stops the chain; earlier blocks stay written on the device
                    // and callBack is never called.
                    e.putInt("code", 2)
                    e.putString("msg", "安规写入失败")
                    sendEvent(reactContext, "SFCheckSatftyRuleFile", e)
                }
            }
        } else {
            callBack()
        }
    }

    /**
     * //读取逆变器的安规
     * @param reactContext ReactApplicationContext
     * @param index Int 第几次读取
     * @param ver String
     * @param builder StringBuilder 完整16进制数据
     * @param result StringBuilder 解析后的安规内容
     * @param callBack Function0<Unit>
     */
    fun readDeviceRules(
        reactContext: ReactApplicationContext,
        index: Int,
        ver: String,
        builder: StringBuilder,
        result: StringBuilder,
        callBack: () -> Unit
    ) {
        // Nine blocks, indices 0 to 8, are read whatever the rule length, each 64 registers from
        // Safty_Rule plus 0x40 times the index.
        if (index < 9) {
            val address: String =
                decimalToHexString(hexStringToDecimal(RegisterAddress.Safty_Rule) + hexStringToDecimal(
                    "40"
                ) * index)
            val readCode = ModBusProtocol().getCode(zeroPadding(address, 4), 64)
            BluetoothSource.instance.write(readCode) { resultBean ->
                if (resultBean.isSuccess()) {
                    // Each block becomes one line of result, starting with its 1-based number and
                    // a colon, with a comma after every value.
                    result.append(index + 1).append(":")
                    resultBean.data?.forEachIndexed { i, s ->
                        s?.let {
                            builder.append(it)
                            // realIndex is the absolute register number of this item: its position
                            // in the reply plus the block's start address in decimal.
                            val realIndex: Int = i + hexStringToDecimal(address).toInt()
                            // Registers in these ranges go through hexStringToShort and all others
                            // through hexStringToDecimal; only result gets the converted text,
                            // while builder keeps the raw hex.
                            if (realIndex in 2247..2249 || realIndex == 2309 || realIndex in 2313..2321 || realIndex in 2433..2442 || realIndex == 2453) {
                                result.append(hexStringToShort(it))
                            } else {
                                result.append(hexStringToDecimal(it))
                            }
                            result.append(',')
                        }
                    }
                    result.append("\n")
                    val bundle = Arguments.createMap()
                    bundle.putInt("code", 0)
                    bundle.putString("msg", "读取成功")
                    bundle.putString("data", "")
                    bundle.putBoolean("isEnd", false)
                    bundle.putString("ver", ver)
                    // Progress runs from 0.1 after block 0 to 0.9 after block 8; the closing event
                    // in readDeviceSafteRules sends 1.0.
                    bundle.putDouble("progress", 0.1 * (index + 1))
                    sendEvent(reactContext, "SFReadSafetyRules", bundle)
                    //延迟100毫秒在发送
                    Timer().let { timer -> timer.schedule(object : TimerTask() {
                        override fun run() {
                            timer.cancel()
                            readDeviceRules(
                                reactContext,
                                index + 1,
                                ver,
                                builder,
                                result,
                                callBack
                            )
                        }
                    }, 100) }
                } else {
                    val bundle = Arguments.createMap()
                    // Code 16 with isEnd true stops the read; callBack is not called, so no final
                    // data event follows.
                    bundle.putInt("code", 16)
                    bundle.putString("msg", "读取失败")
                    bundle.putBoolean("isEnd", true)
                    bundle.putString("ver", ver)
                    bundle.putDouble("progress", 0.1 * (index + 1))
                    sendEvent(reactContext, "SFReadSafetyRules", bundle)
                }
            }
        } else {
            callBack()
        }
    }

    /**
     * 读取逆变器安规
     * @param reactContext ReactApplicationContext
     */
    fun readDeviceSafteRules(reactContext: ReactApplicationContext) {
        // sb receives the raw hex of the nine blocks and sbRule the numbered listing;
        // readDeviceRules fills both before the callback uses them.
        val sb = StringBuilder()
        val sbRule = StringBuilder()
        val readCodeRule = ModBusProtocol().getCode(RegisterAddress.Country_Code, 2)
        BluetoothSource.instance.write(readCodeRule) { countryResult ->
            if (countryResult.isSuccess() && countryResult.data?.size == 2) {
                countryResult.data?.let { countryRegisters ->
                    if (countryRegisters.size == 2) {
                        // The first country register is split into its first two hex characters
                        // and the rest, each turned to decimal and padded to two digits: a
                        // register of 0C03 gives co 12 and re 03.
                        val co = zeroPadding(
                            hexStringToDecimal(countryRegisters[0]?.substring(0, 2)).toInt(),
                            2
                        )
                        val re = zeroPadding(
                            hexStringToDecimal(countryRegisters[0]?.substring(2)).toInt(),
                            2
                        )
                        // ve is the second register as a decimal value, unpadded.
                        val ve = hexStringToDecimal(countryRegisters[1])
                        // The header lists co, re and ve with a trailing comma; the same three
                        // values joined by dashes become the ver tag on every progress event.
                        val header = "COUNTRY&Region&Ver:$co,$re,$ve,\n"
                        //读取成功
                        readDeviceRules(
                            reactContext,
                            0,
                            "$co-$re-$ve",
                            sb,
                            sbRule
                        ) {
                            //回调 OK
                            val checksum = SaftyRuleUtlis.getCS(
                                "${countryRegisters[0]}${countryRegisters[1]}$sb"
                            )
                            // The checksum is taken over the two raw country registers followed by
                            // the raw block hex, not over the decimal listing, and is appended
                            // after the header and listing to form the data string.
                            val map = Arguments.createMap()
                            SaftyRuleUtlis.verificationCS(
                                header + sbRule + checksum
                            )
                            map.putInt("code", 0)
                            map.putString("msg", "读取成功")
                            map.putString("data", header + sbRule + checksum)
                            map.putBoolean("isEnd", true)
                            // ver is left empty on this final event; the per-block progress events
                            // carry it.
                            map.putString("ver", "")
                            map.putDouble("progress", 1.0)
                            sendEvent(reactContext, "SFReadSafetyRules", map)
                        }
                    }
                }
            } else {
                // A failed read of the country and region registers ends the read as a failed
                // block does.
                val bundle = Arguments.createMap()
                bundle.putInt("code", 16)
                bundle.putString("msg", "读取失败")
                bundle.putBoolean("isEnd", true)
                bundle.putString("ver", "")
                // Progress stays at 0.0 because no block was read before this failure.
                bundle.putDouble("progress", 0.0)
                sendEvent(reactContext, "SFReadSafetyRules", bundle)
            }
        }
    }
}
