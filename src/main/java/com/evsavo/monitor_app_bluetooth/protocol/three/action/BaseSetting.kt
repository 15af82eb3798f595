/*
 * Translates between raw device registers and the React Native bridge. Registers arrive as arrays
 * of hex strings in a ResultBean, and results go back to JavaScript as WritableArray or
 * WritableMap. Most getters load a JSON-described template from LocalJsonUtils and let its
 * transformList pair the template entries with the registers. Most setters run the edited
 * ReadableArray through Gson, divide each value by its accuracy with HALF_DOWN rounding, and
 * append the results as hex, four characters per register. The nine safety-rule blocks are padded
 * with FFFF to 64 registers each. getSafetyAllData and setSafetyAllData chain those getter and
 * setter pairs over a whole safety-rule file, so each block's register count must stay in step
 * between the two sides.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.action

import android.content.Context
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.protocol.blueParamsList
import com.evsavo.monitor_app_bluetooth.protocol.BlueParams
import com.evsavo.monitor_app_bluetooth.protocol.three.RegisterAddress
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.BaseConfig
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.BasicConfigOne
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.CoreConfig
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.DataType
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.DcdcInfoBean
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.FaultData
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.InfoBean
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ModBusData
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ReactivePower
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.RemoteControlPartOne
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.RemoteControlPartTwo
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.SystemInfoTwo
import com.evsavo.monitor_app_bluetooth.utils.FileSource
import com.evsavo.monitor_app_bluetooth.utils.LocalJsonUtils
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.beanToMap
import com.evsavo.monitor_app_bluetooth.utils.decimalPlaces
import com.evsavo.monitor_app_bluetooth.utils.hexHigh
import com.evsavo.monitor_app_bluetooth.utils.hexLow
import com.evsavo.monitor_app_bluetooth.utils.optString
import com.evsavo.monitor_app_bluetooth.utils.round
import com.evsavo.monitor_app_bluetooth.utils.toInt
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding
import com.evsavo.monitor_app_bluetooth.utils.SaftyRuleUtlis
import java.io.IOException
import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import kotlin.math.absoluteValue
import kotlin.math.max

/**
 * Declares no fields, so each method depends only on its arguments and on the templates it loads.
 * For that reason setSafetyAllData can create a fresh instance just to call setIsLandIsOK.
 */
class BaseSetting {

    /**
     * 获取上电等待时间配置列表
     */
    fun getPowerOnConfigList(reactContext: Context, it: ResultBean): WritableArray? {
        // transformList on the loaded template produces the bridge array. If the template cannot
        // be loaded, the safe call returns null rather than an empty array.
        var powerOnList = LocalJsonUtils.instance.getPowerOn(reactContext)
        return powerOnList?.transformList(it.data)
    }

    /**
     * 写入上电等待时间修改列表为寄存器值
     */
    fun setPowerOnConfigList(readableArray: ReadableArray): String {
        // The TypeToken keeps the element type List<BaseConfig> when Gson parses the bridge
        // array's string form, so each element becomes a BaseConfig with numeric value, accuracy
        // and min.
        val powerOn = object : TypeToken<List<BaseConfig>>() {}.type
        val data =
            LocalJsonUtils.instance.fromJson(readableArray?.toString(), powerOn) as List<BaseConfig>
        var value = ""
        data?.forEach {
            // Converts the user value to the register's integer units by dividing by accuracy and
            // rounding to 0 places with HALF_DOWN. The result is written back into the parsed
            // bean. For example, 60.05 with accuracy 0.01 gives 6005, while 0.25 with accuracy 0.1
            // gives 2.5, which HALF_DOWN rounds to 2.
            if (it.accuracy > 0.0) {
                it.value = BigDecimal.valueOf(it.value)
                    .divide(BigDecimal.valueOf(it.accuracy), 0, RoundingMode.HALF_DOWN).toDouble()
            }
            // A negative allowed minimum marks the register as signed, so it goes through
            // decimal16ToHexString. Any entry whose minimum is 0 or higher goes through
            // decimalToHexString.
            val v = if (it.min < 0) {
                ParseUtil.decimal16ToHexString(it.value)
            } else ParseUtil.decimalToHexString(it.value)
            // Each entry takes one register, four hex characters of the result. setSafetyAllData
            // walks the finished string in steps of four characters, so the width must not vary.
            value += v.zeroPadding(4)
        }
        // Fills the block out with FFFF registers. When the list holds the 12 registers that
        // getSafetyAllData reads for this block, 12 + 52 gives the 64-register group that
        // setSafetyAllData expects at each address step.
        for (i in 0 until 52) {
            value += "FFFF"
        }
        return value
    }

    /**
     * 获取过压欠压保护配置列表
     */
    fun getVoltageProtectConfigList(reactContext: Context, it: ResultBean): WritableArray? {
        val voltageProtect = LocalJsonUtils.instance.getVoltageProtect(reactContext)
        // Seven labels for the enable bits that share one register. They run parallel to key, and
        // setVoltageProtectConfigList reads exactly seven trailing entries back as bits, so the
        // counts must change together.
        val item = arrayOf(
            "10分钟过压保护使能位",
            "欠压三级保护使能位",
            "欠压二级保护使能位",
            "欠压一级保护使能位",
            "过压三级保护使能位",
            "过压二级保护使能位",
            "过压一级保护使能位",
        )

        val key = arrayOf(
            "tenMinuOver",
            "underVoltageThree",
            "underVoltageTwo",
            "underVoltageOne",
            "overVoltageThree",
            "overVoltageTwo",
            "overVoltageOne",
        )
        // Returns null when the template is missing. The labels and keys go to transformList along
        // with the registers.
        return voltageProtect?.transformList(it.data, item, key)
    }

    /**
     * 写入过压欠压保护修改列表为寄存器值
     */
    fun setVoltageProtectConfigList(readableArray: ReadableArray): String {
        val voltageProtect = object : TypeToken<List<BaseConfig>>() {}.type
        val data =
            LocalJsonUtils.instance.fromJson(readableArray?.toString(), voltageProtect) as List<BaseConfig>
        // Takes the last seven entries of the edited list. These are the enable flags, whose
        // values are expected to be 0 or 1.
        val item = data.asReversed().subList(0, 7)
        // asReversed and a reduce that prepends (s + acc) cancel each other out. The string
        // therefore lists the last seven entries in their original order, and the final entry
        // lands in the lowest bit. Example: trailing values 1,0,0,0,0,1,1 give "1000011".
        val binaryValue = item.map { it.value.toInt().toString() }.reduce { acc, s -> s + acc }
        val hex1 = ParseUtil.binaryStringToHexString(binaryValue)
        var value = hex1.zeroPadding(4)
        // Index 0 is skipped because the first register was just built from the bits. Indexes 1 to
        // 17 supply 17 more registers, 18 in all, which matches the 18 registers getSafetyAllData
        // reads for voltage protection.
        data?.subList(1, 18)?.forEach {
            if (it.accuracy > 0.0) {
                it.value = BigDecimal.valueOf(it.value)
                    .divide(BigDecimal.valueOf(it.accuracy), 0, RoundingMode.HALF_DOWN).toDouble()
            }
            val v = if (it.min < 0) {
                ParseUtil.decimal16ToHexString(it.value)
            } else ParseUtil.decimalToHexString(it.value)
            value += v.zeroPadding(4)
        }
        // 18 encoded registers plus 46 FFFF fillers make the 64-register group.
        for (i in 0 until 46) {
            value += "FFFF"
        }
        return value
    }


    /**
     * 获取频率保护配置列表
     */
    fun getFrequencyProtectConfigList(reactContext: Context, it: ResultBean): WritableArray? {
        val frequencyProtect = LocalJsonUtils.instance.getFrequencyProtect(reactContext)

        // Six enable-bit labels. They match the six trailing entries that
        // setFrequencyProtectConfigList packs into the first register.
        val item = arrayOf(
            "欠频三级保护使能位",
            "欠频二级保护使能位",
            "欠频一级保护使能位",
            "过频三级保护使能位",
            "过频二级保护使能位",
            "过频一级保护使能位",
        )

        val key = arrayOf(
            "underFrequencyThree",
            "underFrequencyTwo",
            "underFrequencyOne",
            "overFrequencyThree",
            "overFrequencyTwo",
            "overFrequencyOne",
        )
        return frequencyProtect?.transformList(it.data, item, key)
    }

    /**
     * 写入频率保护修改列表为寄存器值
     */
    fun setFrequencyProtectConfigList(readableArray: ReadableArray): String {
        val frequencyProtect = object : TypeToken<List<BaseConfig>>() {}.type
        val data =
            LocalJsonUtils.instance.fromJson(readableArray?.toString(), frequencyProtect) as List<BaseConfig>
        // Same bit packing as the voltage block, but with six flags. The last entry becomes bit 0,
        // so trailing values 0,0,0,1,0,1 give "000101".
        val item = data.asReversed().subList(0, 6)
        val binaryValue = item.map { it.value.toInt().toString() }.reduce { acc, s -> s + acc }
        val hex1 = ParseUtil.binaryStringToHexString(binaryValue)
        var value = hex1.zeroPadding(4)
        // Indexes 1 to 13 give 13 registers after the bit word, 14 in all, matching the 14
        // registers read for frequency protection.
        data?.subList(1, 14)?.forEach {
            if (it.accuracy > 0.0) {
                it.value = BigDecimal.valueOf(it.value)
                    .divide(BigDecimal.valueOf(it.accuracy), 0, RoundingMode.HALF_DOWN).toDouble()
            }
            val v = if (it.min < 0) {
                ParseUtil.decimal16ToHexString(it.value)
            } else ParseUtil.decimalToHexString(it.value)
            value += v.zeroPadding(4)
        }
        // 14 + 50 = 64 registers.
        for (i in 0 until 50) {
            value += "FFFF"
        }
        return value
    }

    /**
     * 获取电压降载列表
     */
    fun getOvervoltageAndUnderloadList(reactContext: Context, it: ResultBean): WritableArray? {
        val powerUndervoltage = LocalJsonUtils.instance.getPowerUndervoltage(reactContext)

        // Nine enable-bit labels, paired by index with key. setOvervoltageAndUnderloadList folds
        // the nine trailing entries into the first register.
        val item = arrayOf(
            "电压降载PT曲线使能位",
            "防逆流过载使能位",
            "逻辑接口（DRM1-8）使能位",
            "DRM0使能位",
            "欠压降充电功率使能位",
            "过压充电降载",
            "过压降载使能位",
            "远程开关机使能位",
            "有功降载使能位",
        )

        val key = arrayOf(
            "dyjz",
            "fnlgz",
            "ljjk",
            "drmo",
            "qyjc",
            "gycd",
            "gyjz",
            "yckj",
            "ygjz",
        )
        return powerUndervoltage?.transformList(it.data, item, key)
    }

    /**
     * 写入电压降载修改列表为寄存器值
     */
    fun setOvervoltageAndUnderloadList(readableArray: ReadableArray): String {
        val overvoltageAndUnderload = object : TypeToken<List<BaseConfig>>() {}.type
        val data =
            LocalJsonUtils.instance.fromJson(readableArray?.toString(), overvoltageAndUnderload) as List<BaseConfig>
        // Nine flags become a nine-character bit string, with the final list entry as bit 0.
        val item = data.asReversed().subList(0, 9)
        val binaryValue = item.map { it.value.toInt().toString() }.reduce { acc, s -> s + acc }
        val hex1 = ParseUtil.binaryStringToHexString(binaryValue)
        var value = hex1.zeroPadding(4)
        // Indexes 1 to 22 add 22 registers, 23 in all, the count getSafetyAllData reads at
        // remoteConfig.
        data?.subList(1, 23)?.forEach {
            if (it.accuracy > 0.0) {
                it.value = BigDecimal.valueOf(it.value)
                    .divide(BigDecimal.valueOf(it.accuracy), 0, RoundingMode.HALF_DOWN).toDouble()
            }
            val v = if (it.min < 0) {
                ParseUtil.decimal16ToHexString(it.value)
            } else ParseUtil.decimalToHexString(it.value)
            value += v.zeroPadding(4)
        }

        // 23 + 41 = 64 registers.
        for (i in 0 until 41) {
            value += "FFFF"
        }
        return value
    }

    /**
     * 获取过频降载配置数据-列表
     */
    fun getOverFrequencyReductionList(reactContext: Context, it: ResultBean): WritableArray? {
        val overUnderFre = LocalJsonUtils.instance.getOverUnderFre(reactContext)
        // Fourteen bit labels. The four empty strings hold places for unlabelled positions, so
        // every labelled flag keeps its position and the count still matches the 14 entries the
        // setter packs.
        val item = arrayOf(
            "降载模式（1频率范围模式)",
            "降载模式（0斜率模式)",
            "",
            "",
            "",
            "",
            "最大功率计算使能",
            "储能分段曲线使能",
            "当前功率计算降载斜率使能",
            "从额定功率开始降载使能",
            "欠频回载使能",
            "过频回载使能",
            "欠频输入降载使能",
            "过频输出降载使能"
        )

        val key = arrayOf(
            "freRange",
            "slope",
            "",
            "",
            "",
            "",
            "maxPower",
            "energyStorage",
            "currentPower",
            "ratedPower",
            "underFreReload",
            "overFreReload",
            "underFreIuput",
            "overFreOutput"
        )
        return overUnderFre?.transformList(it.data, item, key)
    }


    /**
     * 写入过频降载修改列表为寄存器值
     */
    fun setOverFrequencyReductionList(readableArray: ReadableArray): String {
        val overFrequencyReduction = object : TypeToken<List<BaseConfig>>() {}.type
        val data =
            LocalJsonUtils.instance.fromJson(readableArray?.toString(), overFrequencyReduction) as List<BaseConfig>
        // Packs fourteen trailing entries, empty placeholders included, into one bit string, with
        // the final entry as bit 0.
        val item = data.asReversed().subList(0, 14)
        val binaryValue = item.map { it.value.toInt().toString() }.reduce { acc, s -> s + acc }
        val hex1 = ParseUtil.binaryStringToHexString(binaryValue)
        var value = hex1.zeroPadding(4)
        // Indexes 1 to 34 give 34 registers after the bit word, 35 in all, matching the 35
        // registers read for frequency derating.
        data?.subList(1, 35)?.forEach {
            if (it.accuracy > 0.0) {
                it.value = BigDecimal.valueOf(it.value)
                    .divide(BigDecimal.valueOf(it.accuracy), 0, RoundingMode.HALF_DOWN).toDouble()
            }
            val v = if (it.min < 0) {
                ParseUtil.decimal16ToHexString(it.value)
            } else ParseUtil.decimalToHexString(it.value)
            value += v.zeroPadding(4)
        }

        // 35 + 29 = 64 registers.
        for (i in 0 until 29) {
            value += "FFFF"
        }
        return value
    }


    /**
     * 获取 LVRT 配置数据-列表
     */
    fun getLVRTConfigList(reactContext: Context, it: ResultBean): WritableArray? {
        val lvrtConfig = LocalJsonUtils.instance.getLvrtConfig(reactContext)
        // Seven LVRT enable labels, mirrored by the seven trailing entries that setLVRTConfigList
        // packs.
        val item = arrayOf(
            "高穿有功使能位",
            "负序电流使能位",
            "使用跌落前的电压计算电流",
            "继承穿越前无功电流",
            "零电流模式使能位",
            "OVRT使能位",
            "LVRT使能位",
        )

        val key = arrayOf(
            "wearHigh",
            "negativeSeq",
            "dropUse",
            "inheritUse",
            "zeroUse",
            "ovrtUse",
            "lvrtUse",
        )
        return lvrtConfig?.transformList(it.data, item, key)
    }

    /**
     * 写入 LVRT 配置数据-修改列表为寄存器值
     */
    fun setLVRTConfigList(readableArray: ReadableArray): String {
        val lvrtConfig = object : TypeToken<List<BaseConfig>>() {}.type
        val data =
            LocalJsonUtils.instance.fromJson(readableArray?.toString(), lvrtConfig) as List<BaseConfig>
        // Bit word built the same way as the voltage block, from seven flags.
        val item = data.asReversed().subList(0, 7)
        val binaryValue = item.map { it.value.toInt().toString() }.reduce { acc, s -> s + acc }
        val hex1 = ParseUtil.binaryStringToHexString(binaryValue)
        var value = hex1.zeroPadding(4)
        // Indexes 1 to 31 give 31 registers, 32 with the bit word, the same count that
        // getSafetyAllData reads at vRTConfig.
        data?.subList(1, 32)?.forEach {
            if (it.accuracy > 0.0) {
                it.value = BigDecimal.valueOf(it.value)
                    .divide(BigDecimal.valueOf(it.accuracy), 0, RoundingMode.HALF_DOWN).toDouble()
            }
            val v = if (it.min < 0) {
                ParseUtil.decimal16ToHexString(it.value)
            } else ParseUtil.decimalToHexString(it.value)
            value += v.zeroPadding(4)
        }
        // 32 + 32 = 64 registers.
        for (i in 0 until 32) {
            value += "FFFF"
        }
        return value
    }

    /**
     * 获取无功功率配置数据-列表
     */
    fun getReactivePowerConfigList(reactContext: Context, it: ResultBean): WritableArray? {
        val reactivePower = LocalJsonUtils.instance.getReactivePower(reactContext)
        // Nine labels, with four empty placeholders after the mode entry. The setter reads the
        // same nine trailing entries and widens one of them into three bits.
        val item = arrayOf(
            "无功使能",

            "无功模式",
            "",
            "",
            "",
            "",

            "无功模式三电压进入使能位",
            "充电无功使能",
            "无功模式四奥地利使能位",
        )

        val key = arrayOf(
            "reactivePower",

            "reactivePowerModel",
            "",
            "",
            "",
            "",

            "reactivePowerThreePress",
            "reactiveCharging",
            "austriaFour",
        )
        return reactivePower?.transformList(it.data, item, key)
    }

    /**
     * 写入无功功率配置数据-修改列表为寄存器值
     */
    fun setReactivePowerConfigList(readableArray: ReadableArray): String {
        // Parses into ReactivePower beans. This is the only safety block that uses a type other
        // than BaseConfig.
        val reactivePower = object : TypeToken<List<ReactivePower>>() {}.type
        val data =
            LocalJsonUtils.instance.fromJson(readableArray?.toString(), reactivePower) as List<ReactivePower>
        val item = data.asReversed().subList(0, 9)
        // Unlike the other setters, this reduce appends (acc + s), so the reversed order survives.
        // The final list entry is the first character and the ninth-from-last entry is the ninth.
        val binaryValue = item.map { it.value.toInt().toString() }.reduce { acc, s -> acc + s }
        // 第 8 个字符为无功模式，展开为 3 位二进制
        val paddedFourthElement = binaryValue[7] - '0'
        // max(0, …) stops a character below '0' from producing a negative number. Each of the nine
        // entries is expected to yield one character, because a longer one would shift the
        // positions read here.
        val binaryString = ParseUtil.decimalToBinaryString(max(0, paddedFourthElement))
        // Builds an 11-character bit string: seven leading characters, the mode as three bits,
        // then the ninth character. With "000000031", the mode 3 becomes "11", padded to "011",
        // giving "00000000111".
        val resultString = binaryValue.substring(0, 7) + binaryString.zeroPadding(3) + binaryValue.substring(8, 9)
        val hex1 = ParseUtil.binaryStringToHexString(resultString)
        var value = hex1.zeroPadding(4)
        // Indexes 1 to 33 give 33 registers, 34 in all, the count getSafetyAllData reads for
        // reactive power.
        data?.subList(1, 34)?.forEach {
            if (it.accuracy > 0.0) {
                it.value = BigDecimal.valueOf(it.value)
                    .divide(BigDecimal.valueOf(it.accuracy), 0, RoundingMode.HALF_DOWN).toDouble()
            }
            val v = if (it.min < 0) {
                ParseUtil.decimal16ToHexString(it.value)
            } else ParseUtil.decimalToHexString(it.value)
            value += v.zeroPadding(4)
        }
        // 34 + 30 = 64 registers.
        for (i in 0 until 30) {
            value += "FFFF"
        }
        return value
    }


    /**
     * 获取基本配置 01
     */
    fun getBasicOneConfigList(reactContext: Context, it: ResultBean): WritableArray? {
        val basicConfigOne = LocalJsonUtils.instance.getBasicConfigOne(reactContext)
        return basicConfigOne?.transformList(it.data)
    }

    /**
     * 获取基本配置 02
     */
    fun getBasicTwoConfigList(reactContext: Context, it: ResultBean): WritableArray? {
        val basicConfigTwo = LocalJsonUtils.instance.getBasicConfigTwo(reactContext)
        return basicConfigTwo?.transformList(it.data)
    }

    /**
     * 写入基本配置 02
     */
    fun setBasicTwoConfigList(readableArray: ReadableArray): String {
        val basicConfigTwo = object : TypeToken<List<BasicConfigOne>>() {}.type
        val data =
            LocalJsonUtils.instance.fromJson(readableArray?.toString(), basicConfigTwo) as List<BasicConfigOne>
        var value = ""
        data?.forEach {
            // accuracy may be absent, in which case the value is sent unscaled. The
            // BatConfig_Control override applies only when accuracy is missing or not positive. It
            // forces that entry to 1 whatever the user chose.
            if ((it.accuracy?.toDouble() ?: 0.0) > 0.0) {
                it.value = BigDecimal.valueOf(it.value)
                    .divide(BigDecimal(it.accuracy), 0, RoundingMode.HALF_DOWN).toDouble()
            } else if (it.key == "BatConfig_Control") {
                it.value = 1.0
            }

            // I16 entries use this class's own I16ToHexString, so negative values become 16-bit
            // two's complement. Every other type goes through decimalToHexString.
            val v1 = if (it.type == "I16") {
                I16ToHexString(it.value.toInt())
            } else {
                ParseUtil.decimalToHexString(it.value)
            }

            // No FFFF filler is added here, so the string holds exactly one register per entry.
            value += v1.zeroPadding(4)
        }

        return value
    }

    /**
     * Encodes a signed value as 16-bit two's complement. A negative input uses (|d| - 1) xor
     * 0xFFFF, so -1 gives ffff and -2 gives fffe. A non-negative input is masked to its low 16
     * bits, so 70000 gives 1170. Integer.toHexString returns lowercase without leading zeros,
     * which is why callers pad the result.
     */
    fun I16ToHexString(decimal: Int): String {
        val hex = if (decimal < 0) {
            (decimal.absoluteValue - 1) xor 0xFFFF
        } else {
            decimal and 0xFFFF
        }

        return Integer.toHexString(hex)
    }


    /**
     * 获取DCI 保护配置列表
     */
    fun getDCIProtectConfigList(reactContext: Context, it: ResultBean): WritableArray? {
        val dciProtect = LocalJsonUtils.instance.getDciProtect(reactContext)

        // Four DCI enable labels, matching the four trailing entries setDCIProtectConfigList packs
        // into its first register.
        val item = arrayOf(
            "DCI 测试使能位",
            "DCI 三级保护使能位",
            "DCI 二级保护使能位",
            "DCI 一级保护使能位",
        )

        val key = arrayOf(
            "DCITestProtect",
            "DCIThreeProtect",
            "DCITwoProtect",
            "DCIOneProtect",
        )

        return dciProtect?.transformList(it.data, item, key)
    }

    /**
     * 写入DCI 保护配置列表
     */
    fun setDCIProtectConfigList(readableArray: ReadableArray): String {
        val dciProtect = object : TypeToken<List<BaseConfig>>() {}.type
        val data =
            LocalJsonUtils.instance.fromJson(readableArray?.toString(), dciProtect) as List<BaseConfig>
        // The last four entries become the bit string, with the final entry as bit 0. Values
        // 1,0,0,1 give "1001".
        val item = data.asReversed().subList(0, 4)
        val binaryValue = item.map { it.value.toInt().toString() }.reduce { acc, s -> s + acc }
        val hex1 = ParseUtil.binaryStringToHexString(binaryValue)
        var value = hex1.zeroPadding(4)
        // Indexes 1 to 12 give 12 registers, 13 with the bit word, the count read at dCI_Config.
        data?.subList(1, 13)?.forEach {
            if (it.accuracy > 0.0) {
                it.value = BigDecimal.valueOf(it.value)
                    .divide(BigDecimal.valueOf(it.accuracy), 0, RoundingMode.HALF_DOWN).toDouble()
            }
            val v = if (it.min < 0) {
                ParseUtil.decimal16ToHexString(it.value)
            } else ParseUtil.decimalToHexString(it.value)
            value += v.zeroPadding(4)
        }

        // 13 + 51 = 64 registers.
        for (i in 0 until 51) {
            value += "FFFF"
        }
        return value
    }

    /**
     * Decodes the six island/GFCI/insulation registers by hand rather than through a template. The
     * keys it emits are the same ones setSafetyAllData matches when it reads the island array
     * back.
     */
    fun getIsLandAndGFCIWithISOConfig(reactContext: Context, it: ResultBean): WritableArray {
        val data = it.data
        val reportValues: WritableArray = Arguments.createArray()
        // Any size other than exactly six registers, or a null array, returns an empty array.
        if (data != null && data.size == 6) {
            // Register 0 carries two flags: bit 0 for island and bit 1 for single island.
            val islandBit = ParseUtil.getIndexBinary(ParseUtil.hexStringToDecimal(data[0]).toInt(), 0)
            val singleIslandBit = ParseUtil.getIndexBinary(ParseUtil.hexStringToDecimal(data[0]).toInt(), 1)
            // GFCI counts as enabled for any non-zero register 1, not just for 1.
            val gfciIsOk = ParseUtil.hexStringToDecimal(data[1]) != 0
            // Register 2 uses bit 0 for insulation and bit 1 for grounding. Registers 3 to 5 are
            // plain unsigned numbers.
            val insulationBit = ParseUtil.getIndexBinary(ParseUtil.hexStringToDecimal(data[2]).toInt(), 0)
            val groundingBit = ParseUtil.getIndexBinary(ParseUtil.hexStringToDecimal(data[2]).toInt(), 1)
            val insulationValue = ParseUtil.hexStringToDecimal(data[3])
            val isoCurrentLimit = ParseUtil.hexStringToDecimal(data[4])
            val gfciCurrentLimit = ParseUtil.hexStringToDecimal(data[5])
            // Each entry is a map of key and value, with all values as strings. Flags are sent as
            // "0" or "1".
            val map = Arguments.createMap()
            map.putString("key", "islandIsOK")
            map.putString("value", islandBit.toString())
            reportValues.pushMap(map)
            val map1 = Arguments.createMap()
            map1.putString("key", "singIsLandIsOK")
            map1.putString("value", singleIslandBit.toString())
            reportValues.pushMap(map1)
            val map2 = Arguments.createMap()
            map2.putString("key", "gfciIsOK")
            map2.putString("value", gfciIsOk.toInt().toString())
            reportValues.pushMap(map2)
            val map3 = Arguments.createMap()
            map3.putString("key", "insulationIsOK")
            map3.putString("value", insulationBit.toString())
            reportValues.pushMap(map3)
            val map4 = Arguments.createMap()
            map4.putString("key", "groundingIsOK")
            map4.putString("value", groundingBit.toString())
            reportValues.pushMap(map4)
            val map5 = Arguments.createMap()
            map5.putString("key", "insulationProtectionValue")
            map5.putString("value", "$insulationValue")
            reportValues.pushMap(map5)
            val map6 = Arguments.createMap()
            map6.putString("key", "isoLeakageCurrentLimit")
            map6.putString("value", "$isoCurrentLimit")
            reportValues.pushMap(map6)
            val map7 = Arguments.createMap()
            map7.putString("key", "GFCILimit")
            map7.putString("value", "$gfciCurrentLimit")
            reportValues.pushMap(map7)
        }
        return reportValues
    }

    /**
     * Inverse of getIsLandAndGFCIWithISOConfig. It rebuilds the six registers in the same order
     * and pads them to one 64-register safety group.
     */
    fun setIsLandIsOK(
        isLand: Boolean,
        singIsLand: Boolean,
        gfciIsOK: Boolean,
        insulationIsOK: Boolean,
        groundingIsOK: Boolean,
        insulationProtectionValue: Int,
        isoLeakageCurrentLimit: Int,
        gfciLimit: Int
    ): String {
        // The bit strings are written high bit first. With isLand true and singIsLand false, the
        // string is "01", which sets only bit 0 of register 0.
        var value = ""
        // 第 0 位孤岛，第 1 位单次孤岛
        val islandStatus = ParseUtil.binaryStringToHexString(
            (if (singIsLand) "1" else "0") + (if (isLand) "1" else "0")
        )
        value += islandStatus.zeroPadding(4)
        // GFCI 1 合格 0 不合格
        value += ParseUtil.binaryStringToHexString(gfciIsOK.toInt().toString()).zeroPadding(4)
        // 第 0 位绝缘，第 1 位接地
        val insulation = ParseUtil.binaryStringToHexString(
            (if (groundingIsOK) "1" else "0") + (if (insulationIsOK) "1" else "0")
        )
        value += insulation.zeroPadding(4)
        // 绝缘阻抗保护值
        val resistance = ParseUtil.decimalToHexString(insulationProtectionValue)
        value += resistance.zeroPadding(4)
        // ISO 泄放电流上限
        val isodegree = ParseUtil.decimalToHexString(isoLeakageCurrentLimit)
        value += isodegree.zeroPadding(4)
        // GFCI 泄放电流上限
        val bflDegree = ParseUtil.decimalToHexString(gfciLimit)
        value += bflDegree.zeroPadding(4)
        // 6 registers + 58 FFFF = 64.
        for (i in 0 until 58) {
            value += "FFFF"
        }
        return value
    }

    fun getRemoteContolPartOneList(reactContext: Context, it: ResultBean): WritableArray? {
        val remoteControlPartOne = LocalJsonUtils.instance.getRemoteControlPartOne(reactContext)
        return remoteControlPartOne?.transformList(it.data)
    }

    fun getRemoteContolPartTwoList(reactContext: Context, it: ResultBean): WritableArray? {
        val remoteControlPartTwo = LocalJsonUtils.instance.getRemoteControlPartTwo(reactContext)
        return remoteControlPartTwo?.transformList(it.data)
    }

    /**
     * 写入远程控制下装数据
     */
    fun setRemoteControlPartTwo(readableArray: ReadableArray): String {
        val remoteControlPartTwo = object : TypeToken<List<RemoteControlPartTwo>>() {}.type
        val data =
            LocalJsonUtils.instance.fromJson(readableArray?.toString(), remoteControlPartTwo) as List<RemoteControlPartTwo>
        var value = ""
        // Registers 0 to 2 and the last entry are four characters each. Between them, each even
        // index carries a 32-bit value as eight characters and each odd index adds nothing. For
        // eight entries, indexes 0, 1, 2 and 7 give four characters each, indexes 4 and 6 give
        // eight each, and 3 and 5 give none: 32 characters, or eight registers.
        data?.forEachIndexed { index, it ->
            val v = if (index > 2 && index != data.lastIndex) {
                if (index % 2 == 0) {
                    ParseUtil.decimalToHexString(it.value.toDoubleOrNull()).zeroPadding(8)
                } else {
                    ""
                }
            } else {
                ParseUtil.decimalToHexString(it.value.toDoubleOrNull()).zeroPadding(4)
            }
            value += v
        }
        // Twenty-six FFFF registers are appended whatever the list length.
        for (i in 0 until 26) {
            value += "FFFF"
        }
        return value
    }

    /**
     * 获取 pv输入配置
     */
    fun getPVInput(reactContext: Context, it: ResultBean): WritableArray? {
        val pvInput = LocalJsonUtils.instance.getPvInput(reactContext)
        return pvInput?.transformList(it.data)
    }

    /**
     * 获取 bat配置
     */
    fun getBatteryOne(reactContext: Context, it: ResultBean): WritableArray? {
        val batteryOne = LocalJsonUtils.instance.getBatteryOne(reactContext)
        return batteryOne?.transformList(it.data)
    }

    /**
     * 获取 bat配置
     */
    fun getBatteryTwo(reactContext: Context, it: ResultBean): WritableArray? {
        val batteryTwo = LocalJsonUtils.instance.getBatteryTwo(reactContext)
        return batteryTwo?.transformList(it.data)
    }

    /**
     * 获取 并网输出信息
     */
    fun getGridConnectedOutput(reactContext: Context, it: ResultBean): WritableArray? {
        val gridConnectedOutput = LocalJsonUtils.instance.getGridConnectedOutput(reactContext)
        return gridConnectedOutput?.transformList(it.data)
    }

    /**
     * 获取 离网输出信息
     */
    fun getOffGridOutput(reactContext: Context, it: ResultBean): WritableArray? {
        val offGridOutput = LocalJsonUtils.instance.getOffGridOutput(reactContext)
        return offGridOutput?.transformList(it.data)
    }

    fun getRealtimeList(reactContext: Context, it: ResultBean): WritableArray? {
        val fault = LocalJsonUtils.instance.getFault(reactContext)
        // Drops register 0 and registers 19 to 45, keeping 1 to 18 and everything from 46 on. From
        // 50 registers, 18 + 4 = 22 are passed to transformList.
        val item = it.data?.filterIndexed { index, _ -> index != 0 && (index <= 18 || index > 45) }
        return fault?.transformList(item?.toTypedArray())
    }

    fun getSystemInfoOneFilter(reactContext: Context, it: ResultBean): WritableArray? {
        val systemInfoOne = LocalJsonUtils.instance.getSystemInfoOne(reactContext)
        return systemInfoOne?.transformList(it.data)
    }

    fun getSystemInfoTwoFilter(reactContext: Context, it: ResultBean): WritableArray? {
        val systemInfoTwo = LocalJsonUtils.instance.getSystemInfoTwo(reactContext)
        return systemInfoTwo?.transformList(it.data)
    }

    /**
     * 历史事件
     * 每条记录占用 4 个 16 位寄存器
     * 日期 按照年月日时分秒 解析
     */
    fun getHistroyTimeWithPage(reactContext: Context, it: ResultBean): WritableArray {
        // Uses the general fault table to name events. Record layout and parsing are shared with
        // the DCDC variant through parseHistoryData.
        val fault = LocalJsonUtils.instance.getFault(reactContext)
        return parseHistoryData(fault, it)
    }

    /**
     * DCDC 历史事件
     * 事件编号先减去 600 再加 1，之后按普通历史事件解析
     */
    fun getDcdcHistroyTimeWithPage(reactContext: Context, it: ResultBean): WritableArray {
        // Loads the DCDC fault table, renumbers its event ids, and then parses like ordinary
        // history.
        val fault = LocalJsonUtils.instance.getDcdcFault(reactContext)
        if (fault?.faultArray?.isNotEmpty() == true) {
            var modIndex = 0
            // faultArray holds one map per position, and the map at position n keeps its list
            // under "fault" + n. The counter therefore has to advance before the lookup.
            fault?.faultArray?.forEach { ma ->
                modIndex++
                val faultIndex = ma?.get("fault${modIndex}")
                // Shifts each DCDC event id down by 600 and then up by 1, so 600 becomes 1 and 601
                // becomes 2. This edits the loaded fault objects in place before matching.
                faultIndex?.forEach { faultItem ->
                    faultItem.event_id = (faultItem.event_id.toInt() - 600 + 1).toString()
                }
            }
        }
        return parseHistoryData(fault, it)
    }

    /**
     * 解析数据
     */
    fun parseHistoryData(bean: FaultData, it: ResultBean): WritableArray {
        // Each record needs four registers: an event id, then year/month, day/hour and
        // minute/second, each pair split into high and low bytes.
        val data = it.data
        val reportValues = Arguments.createArray()
        val count = data?.size ?: 0
        // Steps through the registers four at a time. A null data array gives count 0 and an empty
        // result.
        for (i in 0 until count step 4) {
            val map = Arguments.createMap()
            val id = ParseUtil.hexStringToDecimal(data!![i])
            // 解析年月日时分秒
            val year = ParseUtil.hexStringToDecimal(data[i + 1]?.hexHigh())
            val month = ParseUtil.hexStringToDecimal(data[i + 1]?.hexLow())
            val day = ParseUtil.hexStringToDecimal(data[i + 2]?.hexHigh())
            val hour = ParseUtil.hexStringToDecimal(data[i + 2]?.hexLow())
            val minute = ParseUtil.hexStringToDecimal(data[i + 3]?.hexHigh())
            val second = ParseUtil.hexStringToDecimal(data[i + 3]?.hexLow())
            map.putInt("timeNo", id)
            map.putInt("year", year)
            map.putInt("month", month)
            map.putInt("day", day)
            map.putInt("hour", hour)
            map.putInt("minute", minute)
            map.putInt("second", second)
            var modIndex = 0
            // Searches every fault list for an event id equal to the record id. When several
            // entries match, the last one wins because putString overwrites.
            bean.faultArray?.forEach { ma ->
                modIndex++
                val faultIndex = ma?.get("fault${modIndex}")
                faultIndex?.forEach { faultItem ->
                    val eventNumber = faultItem.event_id.toInt()
                    if (id != null && eventNumber == id.toInt()) {
                        map.putString("event_desc", faultItem.event_desc)
                        map.putString("event_name", faultItem.event_name)
                    }
                }
            }
            // Records with no matching event still get empty event_desc and event_name, so the
            // JavaScript side always sees both keys.
            if (!map.hasKey("event_desc")) {
                map.putString("event_desc", "")
                map.putString("event_name", "")
            }
            reportValues.pushMap(map)
        }
        return reportValues
    }

    /**
     * 获取 电量数据
     */
    fun getElectricQuantity(reactContext: Context, it: ResultBean): WritableArray? {
        val electricQuantity = LocalJsonUtils.instance.getElectricQuantity(reactContext)
        return electricQuantity?.transformList(it.data)
    }

    /**
     * 获取 定时充放电
     */
    fun getTimeingInflation(reactContext: Context, it: ResultBean): WritableArray? {
        val timingInflation = LocalJsonUtils.instance.getTimingInflation(reactContext)
        // The Timing_ID type tells transformList which layout to apply to the timed
        // charge/discharge registers.
        return timingInflation?.transformList(it.data, type = "Timing_ID")
    }

    /**
     * 修改定时充放电
     */
    fun setTimeingInflation(readableArray: ReadableArray): String {
        val timingInflation = object : TypeToken<List<RemoteControlPartOne>>() {}.type
        val data =
            LocalJsonUtils.instance.fromJson(readableArray?.toString(), timingInflation) as List<RemoteControlPartOne>
        var value = ""
        // The last two entries are on/off flags rather than registers, so lists of two or fewer
        // entries produce an empty string.
        if (data?.isNotEmpty() == true && data.size > 2) {
            // Leaves out the two trailing flags. Timing_On_Off_Control packs them itself, with the
            // final entry as the higher bit: last "1" and second-last "0" give "10".
            data.subList(0, data.size - 2).forEach { bean ->
                value += when (bean.key) {
                    "Timing_On_Off_Control" -> {
                        ParseUtil.binaryStringToHexString(
                            data[data.size - 1].value + data[data.size - 2].value
                        ).zeroPadding(4)
                    }

                    "Timing_Control" -> "0001"

                    "Timing_Power_Charge" -> {
                        // Charge and discharge power are 32-bit values, scaled by accuracy and
                        // written as eight characters. The matching PartOne keys add nothing so
                        // that the same two registers are not emitted twice.
                        ParseUtil.longToHexString(
                            BigDecimal(bean.value)
                                .divide(BigDecimal(bean.accuracy), 0, RoundingMode.HALF_DOWN).toPlainString()
                        ).zeroPadding(8)
                    }

                    "Timing_Power_Charge_PartOne" -> {
                        ""
                    }

                    "Timing_Power_Discharge_PartOne" -> {
                        ""
                    }

                    "Timing_Power_Discharge" -> {
                        ParseUtil.longToHexString(
                            BigDecimal(bean.value)
                                .divide(BigDecimal(bean.accuracy), 0, RoundingMode.HALF_DOWN).toPlainString()
                        ).zeroPadding(8)
                    }

                    "Timing_Charge_End",
                    "Timing_Discharge_End",
                    "Timing_Discharge_Start",
                    "Timing_Charge_Start",
                    -> {
                        // Times arrive as "HH:MM", with each part written as one byte, hour first.
                        // For example, "08:30" gives hour 8 and minute 30 as two hex characters
                        // each. A value without exactly one colon adds nothing, so the register is
                        // left out of the string.
                        val s = bean.value.split(":")
                        if (s?.size == 2) {
                            ParseUtil.decimalToHexString(s[0]).zeroPadding(2) + ParseUtil.decimalToHexString(s[1]).zeroPadding(
                                2
                            )
                        } else {
                            ""
                        }
                    }

                    else -> {
                        // Any other key is scaled when accuracy is positive, then written as
                        // signed or unsigned according to its minimum. The scaled text is stored
                        // back on the bean first.
                        val v = if ((bean.accuracy?.toDouble() ?: 0.0) > 0.0) {
                            BigDecimal(bean.value)
                                .divide(BigDecimal(bean.accuracy), 0, RoundingMode.HALF_DOWN).toPlainString()
                        } else {
                            bean.value
                        }
                        bean.value = v
                        // min may be null, and a null min is treated as 0, which means unsigned.
                        val v1 = if (((bean.min?.toDouble() ?: 0.0) < 0.0)) {
                            ParseUtil.decimal16ToHexString(bean.value.toDoubleOrNull())
                        } else ParseUtil.decimalToHexString(bean.value.toDoubleOrNull())
                        v1.zeroPadding(4)
                    }
                }
            }
        }
        return value
    }

    /**
     * 获取 分时电价
     */
    fun getTimingSharingElectricity(reactContext: Context, it: ResultBean): WritableArray? {
        val timeSharingElectricity = LocalJsonUtils.instance.getTimeSharingElectricity(reactContext)
        return timeSharingElectricity?.transformList(it.data, type = "TOU_ID")
    }

    /**
     * 修改分时电价
     */
    fun setTimingSharingElectricity(readableArray: ReadableArray): String {
        val timeSharingElectricity = object : TypeToken<List<RemoteControlPartOne>>() {}.type
        val data =
            LocalJsonUtils.instance.fromJson(readableArray?.toString(), timeSharingElectricity) as List<RemoteControlPartOne>
        var value = ""
        // The last seven entries are weekday flags, so a list of seven or fewer entries yields an
        // empty string.
        if (data?.isNotEmpty() == true && data.size > 7) {
            data.subList(0, data.size - 7).forEach { bean ->
                value += when (bean.key) {
                    "TOU_Charge_Start",
                    "TOU_Charge_End",
                    "TOU_Executed_Date_Start",
                    "TOU_Executed_Date_End",
                    -> {
                        // Dates and times use the same "a:b" two-byte layout as the timing setter.
                        // Any value without exactly one colon contributes nothing.
                        val s = bean.value.split(":")
                        if (s?.size == 2) {
                            ParseUtil.decimalToHexString(s[0]).zeroPadding(2) + ParseUtil.decimalToHexString(s[1]).zeroPadding(
                                2
                            )
                        } else {
                            ""
                        }
                    }

                    "TOU_Charge_Power" -> {
                        ParseUtil.longToHexString(
                            BigDecimal(bean.value)
                                .divide(BigDecimal(bean.accuracy), 0, RoundingMode.HALF_DOWN).toPlainString()
                        ).zeroPadding(8)
                    }

                    "TOU_Charge_Power_PartOne" -> {
                        ""
                    }

                    "TOU_Executed_Day_of_Week" -> {
                        // 最后 7 项为星期使能位，从最后一项开始拼接
                        var binaryValue = ""
                        // Reads the seven weekday flags starting from the final entry, which
                        // becomes the most significant character. If the final entry is 1 and the
                        // others are 0, the string is "1000000".
                        for (i in 1 until 8) {
                            binaryValue += data[data.size - i].value
                        }
                        ParseUtil.binaryStringToHexString(binaryValue).zeroPadding(4)
                    }

                    else -> {
                        val v = if ((bean.accuracy?.toDouble() ?: 0.0) > 0.0) {
                            BigDecimal(bean.value)
                                .divide(BigDecimal(bean.accuracy), 0, RoundingMode.HALF_DOWN).toPlainString()
                        } else {
                            bean.value
                        }
                        bean.value = v

                        // Only a present, non-empty, negative min selects the signed encoding.
                        val v1 = if (bean.min != null && bean.min?.isNotEmpty() == true && ((bean.min?.toDouble() ?: 0.0) < 0.0)) {
                            ParseUtil.decimal16ToHexString(bean.value.toDoubleOrNull())
                        } else ParseUtil.decimalToHexString(bean.value.toDoubleOrNull())
                        v1.zeroPadding(4)
                    }
                }
            }
            // Five zero registers and a trailing 0001 follow the edited entries.
            for (i in 0 until 5) {
                value += "0000"
            }
            value += "0001"
        }
        return value
    }


    /**
     * 获取 PV 总功率
     */
    fun getPVTotalPower(reactContext: Context, it: ResultBean): WritableArray? {
        val pvTotalPower = LocalJsonUtils.instance.getPvTotalPower(reactContext)
        return pvTotalPower?.transformList(it.data)
    }

    /**
     * 获取基本配置三
     */
    fun getBasicThreeConfig(reactContext: Context, it: ResultBean): WritableArray? {
        // Needs more than two registers, because the channel flags come from the second-to-last
        // one. Shorter data returns null.
        val schemaSize = it.data?.size ?: 0
        if (schemaSize > 2) {
            val basicConfigThree = LocalJsonUtils.instance.getBasicConfigThree(reactContext)
            val reportValue = basicConfigThree?.transformList(it.data)
            // 倒数第二个值的低 6 位为各 PV 通道
            val pv = ParseUtil.hexStringToDecimal(it.data?.get(schemaSize - 2)).toInt()
            // Adds six synthetic entries, chanel1 to chanel6, each taking bit i - 1 of that
            // register. A register value of 5 gives chanel1 = 1, chanel2 = 0, chanel3 = 1, and the
            // rest 0.
            for (i in 1 until 7) {
                val map = BasicConfigOne(value = (pv shr (i - 1) and 1).toDouble())
                map.key = "chanel" + i
                map.enable = 1
                reportValue?.pushMap(map.beanToMap())
            }
            return reportValue
        }
        return null
    }

    /**
     * 修改基本配置 03
     */
    fun setBasicThreeConfig(readableArray: ReadableArray): String {
        val basicConfigThree = object : TypeToken<List<BasicConfigOne>>() {}.type
        val data =
            LocalJsonUtils.instance.fromJson(readableArray?.toString(), basicConfigThree) as List<BasicConfigOne>
        var value = ""
        if (data?.isNotEmpty() == true) {
            // Leaves out the four result/state keys and the chanel entries added by
            // getBasicThreeConfig, so only the remaining entries are encoded, one register each.
            data?.forEach { bean ->
                if (bean.key != "AfciResult"
                    && bean.key != "SelfCheckResult"
                    && bean.key != "SelfCheckState"
                    && bean.key != "ArcCheckState"
                    && !bean.key.startsWith("chanel")
                ) {
                    if ((bean.accuracy?.toDouble() ?: 0.0) > 0.0) {
                        bean.value = BigDecimal.valueOf(bean.value)
                            .divide(BigDecimal(bean.accuracy), 0, RoundingMode.HALF_DOWN).toDouble()
                    }
                    value += ParseUtil.decimalToHexString(bean.value).zeroPadding(4)
                }
            }
        }
        return value
    }

    /**
     * 获取功率控制
     */
    fun getPowerControl(reactContext: Context, type: Int, it: ResultBean): WritableArray? {
        val powerControl = LocalJsonUtils.instance.getPowerControl(reactContext)
        // When type is 1, the SVG fixed reactive power entry is removed from the template in place
        // before transformList runs. Inside the filter, it refers to the template entry and not to
        // the ResultBean.
        val list = powerControl.info.filter { type != 1 || it.key != "SVG_Fixed_Reactive_Power_Setting" }
        powerControl.info.clear()
        powerControl.info.addAll(list)
        return powerControl?.transformList(it.data, type = "PowerControl")
    }

    /**
     * 修改功率控制
     */
    fun setPowerControl(readableArray: ReadableArray): String {
        val powerControl = object : TypeToken<List<RemoteControlPartOne>>() {}.type
        val data =
            LocalJsonUtils.instance.fromJson(readableArray?.toString(), powerControl) as List<RemoteControlPartOne>
        var value = ""
        if (data?.isNotEmpty() == true) {
            // 高 11 位补 0，低位为最后 5 项（倒序）
            var binaryValue = "00000000000"
            // The high 11 bits are fixed at 0. The last five entries are appended in reverse, so
            // the final entry becomes bit 4 and the fifth-from-last becomes bit 0. Trailing values
            // 1,0,0,0,0 give "0000000000000001".
            data?.filterIndexed { index, _ -> index >= data.size - 5 }?.reversed()?.forEach {
                binaryValue += it.value
            }
            value += ParseUtil.binaryStringToHexString(binaryValue).zeroPadding(4)
            // Index 0 is skipped because the first register is the bit word above. The entries
            // between it and the five flags become one register each.
            data?.filterIndexed { index, _ -> index < data.size - 5 && index > 0 }?.forEach { bean ->
                val v = if ((bean.accuracy?.toDouble() ?: 0.0) > 0.0) {
                    BigDecimal(bean.value)
                        .divide(BigDecimal(bean.accuracy), 0, RoundingMode.HALF_DOWN).toPlainString()
                } else {
                    bean.value
                }
                bean.value = v
                // I16 entries go through ParseUtil.I16ToHexString. The other types are encoded as
                // unsigned values.
                val v1 = if (bean.type == "I16") {
                    ParseUtil.I16ToHexString(bean.value.toInt())
                } else ParseUtil.decimalToHexString(bean.value)
                value += v1.zeroPadding(4)
            }
        }
        return value
    }

    /**
     * 获取pid 功能参数
     */
    fun getPidInfo(reactContext: Context, it: ResultBean): WritableArray {
        val pidInfo = LocalJsonUtils.instance.getPidInfo(reactContext)
        // 前 4 个寄存器为使能位数据
        val main = it.data?.filterIndexed { index, _ -> index < 4 }?.reduce { acc, s -> acc + s }
        // 16进制转2进制 取第 12~16 位
        val mainBinary = ParseUtil.hexStringToBinaryString(main).substring(12, 17)
        // The slice from character 12 to character 16 of the mask's binary string becomes a
        // five-bit number. Its lowest bit is handed out first.
        var enableBits = ParseUtil.binaryStringToDecimal(mainBinary).toInt()
        // Values come from registers 48 to 52, indexed by template position, so the template is
        // expected to hold no more than five entries.
        val time = it.data?.filterIndexed { index, _ -> index in 48..52 }
        // Each entry takes the current lowest bit as its enable flag, and the bits are then
        // shifted. The first template entry therefore gets the lowest bit of the slice.
        pidInfo?.info?.forEachIndexed { index, remoteControlPartOne ->
            remoteControlPartOne.enable = enableBits and 1
            enableBits = enableBits shr 1
            // BCD16 按 时:分 解析
            if (remoteControlPartOne.type == "BCD16") {
                // A BCD16 register is shown as its high and low halves joined by a colon.
                // setPidInfo sends the two halves back as they are.
                remoteControlPartOne.value = "${time?.get(index)?.hexHigh()}:${time?.get(index)?.hexLow()}"
            } else {
                val v = if (remoteControlPartOne.type == "I16") {
                    // I16 reads the register as signed. Other types read it as unsigned. The
                    // number is then multiplied by accuracy, so 250 with accuracy 0.1 gives about
                    // 25.
                    ParseUtil.hexStringToShort(time?.get(index)).toInt()
                } else {
                    ParseUtil.hexStringToDecimal(time?.get(index)).toInt()
                }
                val value = if ((remoteControlPartOne.accuracy?.toDouble() ?: 0.0) > 0.0) {
                    v.toDouble().times(remoteControlPartOne.accuracy.toDouble()).toString()
                } else {
                    v.toString()
                }
                remoteControlPartOne.value = value
            }
        }
        return Arguments.makeNativeArray(pidInfo?.info?.map { it.beanToMap() })
    }

    /*
    * 修改 pid 参数等
    * */
    fun setPidInfo(readableArray: ReadableArray): String {
        val pidInfo = object : TypeToken<List<RemoteControlPartOne>>() {}.type
        val data =
            LocalJsonUtils.instance.fromJson(readableArray?.toString(), pidInfo) as List<RemoteControlPartOne>
        var value = ""
        if (data?.isNotEmpty() == true) {
            // BCD16 entries are written with no conversion: the text before and after the colon is
            // joined directly. Each part must therefore already be two hex characters to fill one
            // four-character register.
            data?.forEach { bean ->
                value += if (bean.type == "BCD16") {
                    val time = bean.value?.split(":")
                    time!![0] + time!![1]
                } else {
                    // Other entries are scaled by accuracy with HALF_DOWN, then encoded as I16
                    // two's complement or as unsigned, one register each.
                    val v = if ((bean.accuracy?.toDouble() ?: 0.0) > 0.0) {
                        BigDecimal(bean.value)
                            .divide(BigDecimal(bean.accuracy), 0, RoundingMode.HALF_DOWN).toPlainString()
                    } else {
                        bean.value
                    }
                    bean.value = v
                    (if (bean.type == "I16") ParseUtil.I16ToHexString(bean.value.toInt())
                    else ParseUtil.decimalToHexString(bean.value)).zeroPadding(4)
                }
            }
        }
        return value
    }

    /**
     * 获取拉弧保护配置
     */
    fun getPullArcInfo(reactContext: Context, it: ResultBean): WritableArray? {
        val pullArcInfo = LocalJsonUtils.instance.getPullArcInfo(reactContext)
        return pullArcInfo?.transformList(it.data)
    }

    /**
     * 获取Arc 保护配置
     */
    fun getAddressArcInfo(reactContext: Context, it: ResultBean): WritableArray? {
        val arcinfo = LocalJsonUtils.instance.getArcinfo(reactContext)
        return arcinfo?.transformList(it.data)
    }

    /**
     * 软件升级触发，开始升级
     */
    fun startFirmwareUpdateWithContent(reactContext: ReactApplicationContext, content: String, type: Int, immediately: Boolean, fileType: Int) {
        // Creates a new FirmwareUpdate for each call and hands it the content and options
        // unchanged.
        FirmwareUpdate(reactContext).startFirmwareUpdateWithContent(content, type, immediately, fileType)
    }

    /**
     * 获取设备型号
     */
    fun getEquipmentModel(reactContext: Context, it: ResultBean): WritableMap {
        val map = Arguments.createMap()
        val mSystemInfoTwo = LocalJsonUtils.instance.getSystemInfoTwo(reactContext)
        val list = mSystemInfoTwo?.transformList(it.data)
        val deviceList = object : TypeToken<List<SystemInfoTwo>>() {}.type
        // Turns the transformed bridge array into text and parses it back into SystemInfoTwo
        // beans, so the serial fields can be read as plain objects.
        val filterList = LocalJsonUtils.instance.fromJson("$list", deviceList) as List<SystemInfoTwo>?
        // 设备序列号字段，key 长度为 14
        val locationDeviceList = arrayListOf<SystemInfoTwo>()

        // Serial_Number7 有值时按第 2~5 段序列号解析
        var isXGsy = false

        filterList?.forEach {
            // "Serial_Number" is 13 characters long, so a length of 14 keeps only keys with a
            // single-character suffix. The list keeps the template order.
            if (it.key != null && it.key.contains("Serial_Number") && it.key.length == 14) {
                locationDeviceList.add(it)
                if (it.key == "Serial_Number7") {
                    // A non-empty, enabled Serial_Number7 switches decoding to the isXGsy layout.
                    if (it.enable != 0 && it.value.length > 0) {
                        isXGsy = true
                    }
                }
            }
        }

        val modelList = LocalJsonUtils.instance.getDeviceModel(reactContext)?.info

        if (isXGsy) {
            // Needs at least five serial entries. With four or fewer, the map is returned with no
            // keys.
            if (locationDeviceList.size > 4) {
                val one = locationDeviceList[1]
                val two = locationDeviceList[2]
                // The second serial value without its first character, joined to the third value,
                // is looked up in the device model list. A miss gives an empty copyValue.
                val string = one.value.substring(1, one.value.length)
                val string2 = string + two.value
                val copyValue = modelList?.firstOrNull { it?.key == string2 }?.value ?: ""
                val string3 = locationDeviceList[3].value + locationDeviceList[4].value
                var type = ""
                // 获取序列号中最后一个字母及其位置
                var index = 0
                // Remembers the last letter in the combined fourth and fifth values, along with
                // its position.
                string3.forEachIndexed { tempIndex, c ->
                    if ((c in 'a'..'z') || (c in 'A'..'Z')) {
                        type = c.toString()
                        index = tempIndex
                    }
                }
                // If the letter is the final character, the first three characters are parsed as a
                // number, so "105K" gives "105K". Otherwise characters 0 to 1 and 3 onward are
                // joined with a dot, so "10K50" gives "10.50K". Integer.parseInt throws if those
                // characters are not digits.
                val serialNumber = if (index == string3.lastIndex) {
                    "${Integer.parseInt(string3.substring(0, 3))}$type"
                } else {
                    "${Integer.parseInt(string3.substring(0, 2))}.${Integer.parseInt(string3.substring(3, string3.length))}$type"
                }
                map.putString("key", string3)
                map.putString("value", serialNumber)
                map.putString("copyValue", copyValue)
                map.putString("deviceId", "")
            }
        } else {
            // Needs at least three serial entries. With two or fewer, the map is returned with no
            // keys.
            if (locationDeviceList.size > 2) {
                // The model code is the first serial value without its first character, followed
                // by the first character of the second value.
                val string = locationDeviceList.get(0).value.substring(1, locationDeviceList.get(0).value.length)
                val string2 = locationDeviceList.get(1).value.substring(0, 1)
                var model = string + string2

                // For Q2 only, the code is extended with the first character of the third serial
                // value before the lookup.
                if (model == "Q2") {
                    model += locationDeviceList.get(2).value.substring(0, 1)
                }

                val config = modelList?.firstOrNull { it?.key == model }
                // An unknown model still returns all four keys, with empty values.
                if (config == null) {
                    map.putString("key", "")
                    map.putString("value", "")
                    map.putString("copyValue", "")
                    map.putString("deviceId", "")
                } else {
                    map.putString("key", model)
                    map.putString("value", config.value)
                    map.putString("copyValue", "")
                    map.putString("deviceId", config.deviceId)
                }
            }
        }
        return map
    }

    /**
     * 获取安规所有相关的数据集合
     */
    fun getSafetyAllData(reactContext: Context, content: String): WritableMap {
        // Runs the nine safety blocks through FileSource using the same register counts the
        // setters produce before padding: 12, 18, 14, 13, 23, 35, 34, 32 and 6. Each callback puts
        // its array into the map, so the returned map holds only what the callbacks have stored by
        // the time the method returns.
        val mAllDataMap = Arguments.createMap()
        // 上电配置
        FileSource.instance.write(
            RegisterAddress.connectWaitTime,
            12,
            content
        ) { result ->
            mAllDataMap.putArray("powerOn", getPowerOnConfigList(reactContext, result))
        }
        // 过压欠压保护
        FileSource.instance.write(
            RegisterAddress.voltage_Config,
            18,
            content
        ) { result ->
            mAllDataMap.putArray("voltageProtection", getVoltageProtectConfigList(reactContext, result))
        }
        // 频率保护
        FileSource.instance.write(
            RegisterAddress.frequencyConfig,
            14,
            content
        ) { result ->
            mAllDataMap.putArray("frequencyProtect", getFrequencyProtectConfigList(reactContext, result))
        }
        // DCI 保护
        FileSource.instance.write(
            RegisterAddress.dCI_Config,
            13,
            content
        ) { result ->
            mAllDataMap.putArray("dciProtect", getDCIProtectConfigList(reactContext, result))
        }
        // 过压欠压降载
        FileSource.instance.write(
            RegisterAddress.remoteConfig,
            23,
            content
        ) { result ->
            mAllDataMap.putArray("overvoltageAndUnderload", getOvervoltageAndUnderloadList(reactContext, result))
        }
        // 过频降载
        FileSource.instance.write(
            RegisterAddress.frequencyDerateConfig,
            35,
            content
        ) { result ->
            mAllDataMap.putArray("overFrequencyReduction", getOverFrequencyReductionList(reactContext, result))
        }
        // 无功功率
        FileSource.instance.write(
            RegisterAddress.reactiveConfig,
            34,
            content
        ) { result ->
            mAllDataMap.putArray("reactivePower", getReactivePowerConfigList(reactContext, result))
        }
        // LVRT
        FileSource.instance.write(
            RegisterAddress.vRTConfig,
            32,
            content
        ) { result ->
            mAllDataMap.putArray("lvrt", getLVRTConfigList(reactContext, result))
        }
        // 孤岛保护
        FileSource.instance.write(
            RegisterAddress.islandConfig,
            6,
            content
        ) { result ->
            mAllDataMap.putArray("island", getIsLandAndGFCIWithISOConfig(reactContext, result))
        }

        // The first line of content is returned as "header". setSafetyAllData needs it back to
        // produce any output.
        try {
            // 文件的头
            val line = SaftyRuleUtlis.stringToBufferedReader(content).readLine()
            mAllDataMap.putString("header", line)
        } catch (e: IOException) {
            e?.printStackTrace()
        }

        return mAllDataMap
    }

    /**
     * 修改安规数据，修改后的值都和读取值的结构相同 故可以用下列的方式去遍历修改和下装
     */
    fun setSafetyAllData(
        reactContext: Context,
        config: ReadableMap,
        callback: Callback
    ) {
        // Collects one hex string per block address. These keys must equal the address strings
        // that the header loop below builds.
        val mDataMap = mutableMapOf<String, String?>()
        // 上电配置
        val powerOn = config.getArray("powerOn")
        // A block missing from config is simply not added. The loop below, however, reads all nine
        // addresses with !!, so every block must be present.
        if (powerOn != null) {
            val powerOnStr = setPowerOnConfigList(powerOn)
            mDataMap.put(RegisterAddress.connectWaitTime, powerOnStr)
        }
        // 过压欠压配置
        val voltageProtection = config.getArray("voltageProtection")
        if (voltageProtection != null) {
            val voltageProtectionStr = setVoltageProtectConfigList(voltageProtection)
            mDataMap.put(RegisterAddress.voltage_Config, voltageProtectionStr)
        }
        // 频率保护
        val frequencyProtect = config.getArray("frequencyProtect")
        if (frequencyProtect != null) {
            val frequencyProtectStr = setFrequencyProtectConfigList(frequencyProtect)
            mDataMap.put(RegisterAddress.frequencyConfig, frequencyProtectStr)
        }
        // DCI 保护
        val dciProtect = config.getArray("dciProtect")
        if (dciProtect != null) {
            val dciProtectStr = setDCIProtectConfigList(dciProtect)
            mDataMap.put(RegisterAddress.dCI_Config, dciProtectStr)
        }
        // 过压降载
        val overvoltageAndUnderload = config.getArray("overvoltageAndUnderload")
        if (overvoltageAndUnderload != null) {
            val overvoltageAndUnderloadStr = setOvervoltageAndUnderloadList(overvoltageAndUnderload)
            mDataMap.put(RegisterAddress.remoteConfig, overvoltageAndUnderloadStr)
        }
        // 过频降载
        val overFrequencyReduction = config.getArray("overFrequencyReduction")
        if (overFrequencyReduction != null) {
            val overFrequencyReductionStr = setOverFrequencyReductionList(overFrequencyReduction)
            mDataMap.put(RegisterAddress.frequencyDerateConfig, overFrequencyReductionStr)
        }
        // 无功功率
        val reactivePower = config.getArray("reactivePower")
        if (reactivePower != null) {
            val reactivePowerStr = setReactivePowerConfigList(reactivePower)
            mDataMap.put(RegisterAddress.reactiveConfig, reactivePowerStr)
        }
        // lvrt
        val lvrt = config.getArray("lvrt")
        if (lvrt != null) {
            val lvrtStr = setLVRTConfigList(lvrt)
            mDataMap.put(RegisterAddress.vRTConfig, lvrtStr)
        }
        // 孤岛保护
        val island = config.getArray("island")
        if (island != null) {
            var islandIsOK = false
            var singIsLand = false
            var gfciIsOK = false
            var insulationIsOK = false
            var groundingIsOK = false
            var insulationProtectionValue = 0
            var isoLeakageCurrentLimit = 0
            // The defaults are used for any key missing from the island array.
            var GFCILimit = 0
            (0 until island.size()).forEach { it ->
                val map = island.getMap(it)
                val value = map?.getString("value")
                // Flags count as true only for the string "1". The three numeric limits are parsed
                // with toInt, so a missing or non-numeric value throws.
                when (map?.getString("key")) {
                    "islandIsOK" -> islandIsOK = value == "1"
                    "singIsLandIsOK" -> singIsLand = value == "1"
                    "gfciIsOK" -> gfciIsOK = value == "1"
                    "insulationIsOK" -> insulationIsOK = value == "1"
                    "groundingIsOK" -> groundingIsOK = value == "1"
                    "insulationProtectionValue" -> insulationProtectionValue = value!!.toInt()
                    "isoLeakageCurrentLimit" -> isoLeakageCurrentLimit = value!!.toInt()
                    "GFCILimit" -> GFCILimit = value!!.toInt()
                }
            }
            val islandStr = BaseSetting().setIsLandIsOK(
                islandIsOK,
                singIsLand,
                gfciIsOK,
                insulationIsOK,
                groundingIsOK,
                insulationProtectionValue,
                isoLeakageCurrentLimit,
                GFCILimit
            )
            mDataMap.put(RegisterAddress.islandConfig, islandStr)
        }
        // Without a header, nothing is written and the callback is never invoked.
        val header: String? = config.getString("header")
        if (header != null) {
            val writeData = StringBuilder()
            writeData.append(header)
                .append("\n")
            // 校验和所用的数据
            val checkSum = StringBuilder()
            // The checksum input starts with SaftyRuleUtlis.getHeader(header) and then gets each
            // block's hex string in address order.
            checkSum.append(SaftyRuleUtlis.getHeader(header))

            for (index in 1 until 10) {
                val position = (index - 1)
                // 每组 64 个寄存器
                val address = ParseUtil.hexStringToDecimal(RegisterAddress.Safty_Rule).toInt() + position * 64
                val key = ParseUtil.decimalToHexString(address)
                // The decimal address is converted back to hex and padded, so that it matches the
                // RegisterAddress strings used as map keys above.
                val data = mDataMap[key.zeroPadding(4)]
                checkSum.append(data)
                writeData.append(index)
                    .append(":")
                // Each four-character slice is one register. addressNumber counts up from the
                // block start, so the 5th slice of a block at address A is register A + 4.
                for (c in 0 until data!!.length step 4) {
                    val next = c + 4
                    val substring = data.substring(c, next)
                    val addressNumber = c / 4 + address
                    // 这些地址按有符号数输出
                    val float = if ((addressNumber in 2247..2249)
                        || addressNumber == 2309
                        || (addressNumber in 2313..2321)
                        || (addressNumber in 2433..2442)
                        || addressNumber == 2453
                    ) {
                        // Registers at the listed addresses go through hexStringToShort. All
                        // others go through hexStringToDecimal. Values are written
                        // comma-separated.
                        ParseUtil.hexStringToShort(substring)
                    } else {
                        ParseUtil.hexStringToDecimal(substring)
                    }
                    writeData.append(float)
                        .append(",")
                }
                writeData.append("\n")
            }
            // The line after the nine blocks holds getCS computed over the header part and all
            // nine hex strings.
            writeData.append(SaftyRuleUtlis.getCS(checkSum.toString()))
            callback(0, "成功", writeData.toString())
        }
    }

    /**
     * 获取 Iv 扫描结果数据
     */
    fun getIVScanData(
        page: Int,
        pageSize: Int,
        it: ResultBean,
        dataType: DataType = DataType.INCLUDE_MASK
    ): WritableArray? {
        val data = ArrayList<BasicConfigOne>()
        // page is 1-based. index is incremented before use, so page 2 with pageSize 10 creates
        // points 11 to 20, each as a voltage entry and a current entry, 20 entries in all.
        var index = (page - 1) * pageSize
        val maxIndexSize = page * pageSize
        while (index < maxIndexSize) {
            index++
            val voltage = BasicConfigOne("0.1", "IV曲线扫描电压${index}", unit = "V", value = 0.0, min = index)
            voltage.key = "IVCurve_Voltage${index}"
            voltage.enable = 1
            data.add(voltage)

            val electricity = BasicConfigOne("0.01", "IV曲线扫描电流${index}", unit = "A", value = 0.0, min = index)
            electricity.key = "IVCurve_Current${index}"
            electricity.enable = 1
            data.add(electricity)
        }
        // The template is built in code instead of loaded from JSON. The mask handling follows the
        // dataType argument, which defaults to INCLUDE_MASK.
        val mIvBean = ModBusData<BasicConfigOne>(data, dataType)
        return mIvBean.transformList(it.data)
    }

    /**
     * 获取PCU 第一部分数据
     */
    fun getPCUPartOneInfo(reactContext: ReactApplicationContext, it: ResultBean): WritableArray? {
        val pcuPartOneInfo = LocalJsonUtils.instance.getPCUPartOneInfo(reactContext)
        return pcuPartOneInfo?.transformList(it.data)
    }

    /**
     * 获取BDU 信息
     */
    fun getBDUInfo(reactContext: ReactApplicationContext, it: ResultBean): WritableArray? {
        val mBDUInfo = LocalJsonUtils.instance.getBDUInfo(reactContext)
        return mBDUInfo?.transformList(it.data)
    }

    /**
     * 获取BMS 数据
     */
    fun getBMSInfo(
        reactContext: ReactApplicationContext,
        length: Int,
        it: ResultBean
    ): WritableArray? {
        val bmsInfo = LocalJsonUtils.instance.getBMSInfo(reactContext)
        // Cuts the loaded template to its first length entries in place, so transformList only
        // maps that many fields.
        val list = bmsInfo.info.filterIndexed { index, _ -> index < length }
        bmsInfo.info.clear()
        bmsInfo.info.addAll(list)
        return bmsInfo?.transformList(it.data)
    }

    /**
     * 获取 核心配置
     */
    fun getCoreConfig(reactContext: ReactApplicationContext, it: ResultBean): WritableArray? {
        val coreConfig = LocalJsonUtils.instance.getCoreConfig(reactContext)
        return coreConfig?.transformList(it.data)
    }

    /**
     * 获取安规和国家地区数据
     */
    fun getSafetyVersionCountry(it: ResultBean): WritableArray? {
        val data = it.data
        val charList = ArrayList<String>()
        // A null data array gives an empty array. Otherwise register 0 is split into a country
        // byte and a safety byte, and register 1 is passed as one decimal number.
        if (data != null) {
            // 高字节国家代码
            val country16High = ParseUtil.hexStringToDecimal(data[0]?.hexHigh())
            // 低字节安规代码
            val safety16Low = ParseUtil.hexStringToDecimal(data[0]?.hexLow())
            // Joins the two bytes as "country-safety". setCoreConfig splits the same text on "-"
            // when writing it back.
            val safetyValue = country16High.zeroPadding(2) + "-" + safety16Low.zeroPadding(2)
            val safetyValueNoConvert = ParseUtil.hexStringToDecimal(data[1])
            charList.add("$safetyValue")
            charList.add("$safetyValueNoConvert")
        }
        return Arguments.makeNativeArray(charList)
    }

    /**
     * 下装 核心配置
     */
    fun setCoreConfig(
        readableArray: ReadableArray,
        clearPower: Boolean,
        clearEvent: Boolean,
        clearAll: Boolean
    ): String {
        val coreConfig = object : TypeToken<List<CoreConfig>>() {}.type
        val data =
            LocalJsonUtils.instance.fromJson(readableArray?.toString(), coreConfig) as List<CoreConfig>
        var value = ""
        data?.forEach {
            when (it.key) {
                "Country_Code" -> {
                    value += run {
                        // "country-safety" text becomes two bytes, one per part. A missing part
                        // defaults to "00".
                        val split = it.value.split("-")
                        val c1 = ParseUtil.decimalToHexString(
                            if (split.isNotEmpty()) split[0] else "00"
                        ).zeroPadding(2)
                        val c2 = ParseUtil.decimalToHexString(
                            if (split.size > 1) split[1] else "00"
                        ).zeroPadding(2)
                        c1 + c2
                    }
                }
                "Safety_Version" -> {
                    value += run {
                        // Safety_Version is scaled by accuracy when accuracy is positive and then
                        // written as one register.
                        val str = if ((it.accuracy ?: 0.0) > 0.0) {
                            BigDecimal(it.value)
                                .divide(BigDecimal(it.accuracy), 0, RoundingMode.HALF_DOWN).toPlainString()
                        } else {
                            it.value
                        }
                        ParseUtil.decimalToHexString(str).zeroPadding(4)
                    }
                }
                "Factory_Reset" -> {
                    // Three flag bits, with clearAll highest and clearPower lowest. Only
                    // clearPower set gives "001".
                    value += run {
                        // 依次为 恢复出厂设置，清除事件数据，清除电量
                        ParseUtil.binaryStringToHexString(clearAll.toInt().toString() + clearEvent.toInt().toString() + clearPower.toInt().toString()).zeroPadding(4)
                    }
                }
                else -> {
                    // Any other key is stored as the character codes of its first two characters,
                    // one byte each. "AB" gives 41 and 42. Missing characters become "00", and
                    // characters beyond the second are ignored.
                    val charArray = it.value.toCharArray()
                    // 前两个字符转为字符编码的 hex
                    val c1 = if (charArray.isNotEmpty()) {
                        ParseUtil.decimalToHexString(charArray[0].code).zeroPadding(2)
                    } else "00"
                    value += c1
                    val c2 = if (charArray.size > 1) {
                        ParseUtil.decimalToHexString(charArray[1].code).zeroPadding(2)
                    } else "00"
                    value += c2
                }
            }
        }
        return value
    }

    /**
     * 下装 离网配置
     */
    fun setOffGridModel(array: ReadableArray): String {
        val offGridModel = object : TypeToken<List<BasicConfigOne>>() {}.type
        val data =
            LocalJsonUtils.instance.fromJson(array?.toString(), offGridModel) as List<BasicConfigOne>
        var value = ""
        data?.forEach {
            value += run {
                // A missing accuracy counts as "0.0", so the value is sent unscaled. Every entry
                // becomes one register.
                val temp = if ((it.accuracy ?: "0.0").toDouble() > 0.0) {
                    BigDecimal(it.value)
                        .divide(BigDecimal(it.accuracy.toDouble()), 0, RoundingMode.HALF_DOWN).toPlainString()
                } else it.value

                ParseUtil.decimalToHexString(temp.toString()).zeroPadding(4)
            }
        }
        return value
    }

    /**
     * 获取离网模式信息
     */
    fun getOffGridModeInfo(
        reactContext: ReactApplicationContext,
        it: ResultBean
    ): WritableArray? {
        val mOffGridMode = LocalJsonUtils.instance.getOffGridModeInfo(reactContext)
        return mOffGridMode?.transformList(it.data)
    }

    /**
     * 获取 总发电量
     */
    fun getGenerationTotal(
        data: Array<String>?
    ): WritableArray {
        // Fewer than 20 registers yields an array that holds one empty map.
        val aMap = if ((data?.size ?: 0) < 20) {
            WritableNativeMap()
        } else {
            // Builds the total-generation entry in code, with accuracy 0.1 and type U32, rather
            // than loading it from a template.
            val reportValue = BaseConfig(
                0.1,
                "总发电量。读取时获取上次设置的总电量。写入时修改总电量。",
                1,
                type = "U32",
                unit = "kWh",
                value = 0.0
            )
            reportValue.key = "Factory_PV_Generation_Total"
            reportValue.enable = 1
            // 获取掩码值
            val main = data?.filterIndexed { index, _ -> index < 4 }?.reduce { acc, s -> acc + s }
            // 使能位
            val m = ParseUtil.hexStringToLong(main).shr(18).and(BigInteger.ONE).toInt()
            // The enable flag is bit 18 of the mask formed by concatenating the first four
            // registers.
            reportValue.enable = m
            if (data != null) {
                // Registers 18 and 19 form one unsigned 32-bit value, high word first. "0001" and
                // "86A0" give 100000, which times 0.1 is about 10000 kWh.
                reportValue.value = ParseUtil.hexStringToLong(data[18] + data[19])
                    .toLong() * reportValue.accuracy
            }
            reportValue.beanToMap()
        }
        val reportValues: WritableArray = Arguments.createArray()
        reportValues.pushMap(aMap)
        return reportValues
    }

    /**
     * 获取相应的掩码位值
     */
    fun getMaskForIndex(data: Array<String>?, index: Int): Int {
        // 获取掩码值
        var main = data?.filterIndexed { inx, _ -> inx < 4 }?.reduce { acc, s -> acc + s }
        // 使能位
        val m = ParseUtil.hexStringToLong(main).shr(index).and(BigInteger.ONE).toInt()
        // Same mask as in getGenerationTotal, made from the first four registers, but for any bit
        // position. An index of 18 gives the total-generation enable flag.
        return m
    }

    /**
     * 获取 自检结果
     */
    fun getItalyAutoTestResult(reactContext: ReactApplicationContext, it: ResultBean): WritableArray? {
        val italianTest = LocalJsonUtils.instance.getItalianTest(reactContext)
        return italianTest?.transformList(it.data)
    }

    /**
     * 获取内部信息
     */
    fun getInternalInfo(reactContext: ReactApplicationContext, it: ResultBean): WritableArray? {
        val internalInfo = LocalJsonUtils.instance.getInternalInfo(reactContext)
        return internalInfo?.transformList(it.data)
    }

    /**
     * 获取历史电能统计数据，每两个寄存器一条
     */
    fun getHistoryEnergyStatisticsInfo(data: Array<String>?, isG4: Boolean = false): WritableArray {
        val reportValuse = ArrayList<WritableMap>()
        // Registers are paired, and an entry is made at each odd index. A trailing unpaired
        // register is ignored.
        data?.forEachIndexed { index, _ ->
            if ((index + 1) % 2 == 0) {
                // The entry number is (index + 1) / 2, so registers 0 and 1 make
                // EnergyStatistics1.
                val num = (index + 1) / 2
                val reportValue = InfoBean(
                    "U32", max = "历史电能统计数据第${num}条。\n 对应日期时间参考电能统计回传设置寄存器。", min = "0.0", accuracy = 0.01, unit = "kWh"
                )
                reportValue.key = "EnergyStatistics${num}"
                reportValue.enable = 1
                // isG4 swaps the word order. "0000","2710" gives 10000 normally, and the swapped
                // combination "27100000" with isG4.
                val v = if (isG4) {
                    ParseUtil.hexStringToI32(data[index] + data[index - 1])
                } else {
                    ParseUtil.hexStringToI32(data[index - 1] + data[index])
                }
                // A negative 32-bit result is shown as "0.0". Otherwise the value is multiplied by
                // 0.01 and rounded to two places, so 10000 becomes 100.0.
                reportValue.value =
                    if (v < 0) "0.0" else
                        (if (reportValue.accuracy > 0.0) v.times(
                            reportValue.accuracy
                        ).round(
                            reportValue.accuracy.decimalPlaces()
                        ) else v.toDouble()).toString()
                reportValuse.add(reportValue.beanToMap())
            }
        }
        return Arguments.makeNativeArray(reportValuse)
    }

    /**
     * 获取 PLC 信息
     */
    fun getPLCInfo(reactContext: ReactApplicationContext, it: ResultBean): WritableArray {
        val plcInfo = LocalJsonUtils().getPLCInfo(reactContext)
        return plcInfo.transformList(it.data)
    }

    /**
     * PCU 遥控信息
     */
    fun getRemoteControlInfo(it: ResultBean): WritableArray {
        val remoteControlInfo = LocalJsonUtils.instance.getRemoteControlInfo()
        return remoteControlInfo.transformList(it.data)
    }

    /**
     * 设置遥控信息
     */
    fun setRemoteControlInfo(array: ReadableArray): String {
        val remoteControlInfo = object : TypeToken<List<RemoteControlPartTwo>>() {}.type
        val data =
            LocalJsonUtils.instance.fromJson(array?.toString(), remoteControlInfo) as List<RemoteControlPartTwo>
        var value = ""
        data?.forEach {
            when {
                // Address values are written as 32-bit values of eight characters. The _PartOne
                // keys add nothing, so each address fills its two registers only once.
                it.key.startsWith("RemoteDebug_Address") -> {
                    if (!it.key.endsWith("_PartOne")) {
                        value += ParseUtil.longToHexString(it.value).zeroPadding(8)
                    }
                }
                it.key.startsWith("RemoteDebug_Control") -> {
                    // Control values are "a-b" text, with each part written as one byte. "1-2"
                    // gives 01 then 02.
                    it.value.split("-").forEach {
                        val hex = ParseUtil.decimalToHexString(it)
                        value += hex.zeroPadding(2)
                    }
                }
                else -> value += ParseUtil.decimalToHexString(it.value.toDoubleOrNull()).zeroPadding(4)
            }
        }
        return value
    }

    /**
     * PCU 遥控结果
     */
    fun getRemoteDebugResult(it: ResultBean): WritableArray {
        val remoteDebugResult = LocalJsonUtils.instance.getRemoteDebugResult()
        return remoteDebugResult.transformList(it.data)
    }

    /**
     * PCU 汇流信息1
     */
    fun getConfluenceInfoOne(reactContext: Context, it: ResultBean): WritableArray {
        val confluenceInfoOne = LocalJsonUtils().getConfluenceInfoOne(reactContext)
        return confluenceInfoOne.transformList(it.data)
    }

    /**
     * PCU 汇流信息2
     */
    fun getConfluenceInfoTwo(reactContext: Context, it: ResultBean): WritableArray {
        return LocalJsonUtils().getConfluenceInfoTwo(reactContext).transformList(it.data)
    }

    /**
     * PCU 告警
     */
    fun getPCUWarning(reactContext: Context, it: ResultBean): WritableArray {
        val pcuWarning = LocalJsonUtils.instance.getPCUWaring(reactContext)
        return pcuWarning.transformWarningList(it.data)
    }

    /**
     * PCU 故障
     */
    fun getPCUFault(reactContext: Context, it: ResultBean): WritableArray {
        val pcuFault = LocalJsonUtils.instance.getPCUFault(reactContext)
        return pcuFault.transformList(it.data)
    }

    /**
     * BDU 故障
     */
    fun getBDUFault(reactContext: Context, it: ResultBean): WritableArray {
        val bduFault = LocalJsonUtils.instance.getBDUFault(reactContext)
        return bduFault.transformList(it.data)
    }

    /**
     * 获取 电池模组信息
     */
    fun getBmsCellInfo(reactContext: Context, it: ResultBean): WritableArray {
        val bmsCellInfo = LocalJsonUtils.instance.getBmsCellInfo(reactContext)
        return bmsCellInfo.transformList(it.data)
    }

    /**
     * 获取 电池模块 故障信息
     */
    fun getBmsCellFault(reactContext: Context, it: ResultBean): WritableArray {
        val mBmsCellFault = LocalJsonUtils.instance.getBmsCellFault(reactContext)
        return mBmsCellFault.transformList(it.data)
    }

    /**
     * 获取 削峰
     */
    fun getPeakShavingModule(reactContext: Context, it: ResultBean): WritableArray? {
        val peakShavingModule = LocalJsonUtils.instance.getPeakShavingModule(reactContext)
        return peakShavingModule?.transformList(it.data)
    }

    /**
     * 设置 削峰
     */
    fun setPeakShavingModule(array: ReadableArray): String {
        val peakShavingModule = object : TypeToken<List<BasicConfigOne>>() {}.type
        val data =
            LocalJsonUtils.instance.fromJson(array?.toString(), peakShavingModule) as List<BasicConfigOne>
        var value = ""
        data?.forEach {
            value += when (it.key) {
                "Peak_Shaving_Discharge_Threshold",
                "Peak_Shaving_Charge_Threshold",
                -> ParseUtil.decimalToHexString(it.value).zeroPadding(8)
                else -> ""
            }
        }
        return value
    }


    /**
     * 获取蓝牙采集网关信息
     */
    fun getBlueCollectorNetworkInfo(it: ResultBean): WritableArray {
        val dataInfo = Arguments.createArray()
        it.data?.forEach { data ->
            if (!data.isNullOrEmpty() && data.length > 6) {
                val paramsId = data.substring(0, 4)
                val second = data.substring(6, data.length)
                // 蓝牙信息对照表
                val sampleParams = blueParamsList

                // Every id is expected to exist in blueParamsList, because the !! below throws
                // when it does not.
                var item = sampleParams.firstOrNull { s ->
                    s.paramsId == paramsId
                }
                var packData = second
                if (item != null) {
                    // ASCII payloads are decoded to text. U16 payloads are multiplied by accuracy,
                    // which defaults to 1. Any other type is kept as raw hex.
                    packData = if (item.type == "ASCII") {
                        ParseUtil.hexToASCII(packData)
                    } else if (item?.type == "U16") {
                        // 乘以精度
                        val value = ParseUtil.hexStringToDecimal(second)
                        (value.toInt() * (item.accuracy ?: 1)).toString()
                    } else packData
                    // firstOrNull returns the list element itself, so packData is stored on the
                    // shared blueParamsList entry.
                    item.packData = packData
                }
                dataInfo.pushMap(
                    item!!.beanToMap()
                )
            }
        }
        return dataInfo
    }

    /**
     * 遍历 params 得到结果 拼接为 Hex 结构 ASCII 需要特殊处理
     */
    fun getParamsList(array: ReadableArray): List<BlueParams> {
        val data = object : TypeToken<List<BlueParams>>() {}.type
        val list = LocalJsonUtils.instance.fromJson(array?.toString(), data) as List<BlueParams>
        list?.forEach { original ->
            val info = blueParamsList.filter { it.paramsId == original.paramsId }
            if (info.isNotEmpty() && info?.get(0) != null) {
                val bean = info?.get(0)
                // Reverse of getBlueCollectorNetworkInfo. ASCII text is encoded back to hex.
                // Numbers are divided by accuracy, so "30" with accuracy 10 gives 3, written as
                // four characters. Ids not in blueParamsList keep their packData unchanged.
                original.packData = if (bean?.type == "ASCII") {
                    ParseUtil.ASCIIToHex(original.packData)
                } else {
                    val value = original.packData?.toDouble()!!
                    val aValue = value / (bean?.accuracy ?: 1)
                    ParseUtil.decimalToHexString(aValue).zeroPadding(4)
                }
            }
        }
        return list
    }

    /**
     * 获取 电表信息
     */
    fun getElectricityInfo(
        reactContext: ReactApplicationContext,
        it: ResultBean
    ): WritableArray? {
        val electricityInfo = LocalJsonUtils.instance.getElectricityInfo(reactContext)
        return electricityInfo?.transformList(it.data)
    }

    /**
     * 获取 odm 信息
     */
    fun geODMData(bean1: ResultBean, bean2: ResultBean): String {
        // Joins every register of both responses in order, treating null entries as empty, before
        // a single hexToASCII call.
        val builder = StringBuilder()
        bean1.data?.forEach {
            builder.append(it ?: "")
        }
        bean2.data?.forEach {
            builder.append(it ?: "")
        }
        return ParseUtil.hexToASCII(builder.toString(), 0, 255)
    }

    /**
     * 获取 EMS 模块信息 根据序号
     */
    fun getEmsConfigInfo(index: Int, reactContext: ReactApplicationContext, it: ResultBean): WritableArray? {
        val configInfo = LocalJsonUtils.instance.getEmsConfigInfo(reactContext)
        // Replaces "&" in each template key with the module index, so a key containing "&" gets
        // "2" in its place when index is 2.
        configInfo.info.forEach {
            it.key = it.key.replace("&", "${index}")
        }
        configInfo.dataType = DataType.NO_MASK
        return configInfo.transformList(it.data)
    }

    /**
     * 设置 ems 模块数据
     */
    fun setEmsConfigInfo(array: ReadableArray): String {
        val emsConfigInfo = object : TypeToken<List<DcdcInfoBean>>() {}.type
        val data =
            LocalJsonUtils.instance.fromJson(array?.toString(), emsConfigInfo) as List<DcdcInfoBean>
        var value = ""
        data?.forEach {
            // Start and end times are "HH:MM", with each part written as one byte. A value without
            // a colon makes split[1] throw.
            value += if (it.key.endsWith("_time_start") || it.key.endsWith("_time_end")) {
                val split = it.value.split(":")
                val c1 = ParseUtil.decimalToHexString(split[0]).zeroPadding(2)
                val c2 = ParseUtil.decimalToHexString(split[1]).zeroPadding(2)
                c1 + c2
            } else {
                // Other entries are scaled by accuracy and encoded as I16 two's complement or as
                // unsigned, one register each.
                val temp = if ((it.accuracy ?: 0.0) > 0.0) {
                    BigDecimal(it.value)
                        .divide(BigDecimal(it.accuracy), 0, RoundingMode.HALF_DOWN).toPlainString()
                } else it.value
                val str = if (it.type == "I16") {
                    ParseUtil.I16ToHexString(temp.toInt())
                } else {
                    ParseUtil.decimalToHexString(temp)
                }
                str.zeroPadding(4)
            }
        }
        return value
    }

    /**
     * 获取EMS 周期控制信息
     */
    fun getEmsPeriodControl(it: ResultBean): WritableArray {
        val r = it.data?.get(0)
        val array = Arguments.createArray()
        if (r != null) {
            // The binary string is padded to 16 characters and then reversed, so character i is
            // bit i. Register 0005 gives period1 = 1 and period3 = 1.
            val binary = ParseUtil.hexStringToBinaryString(r).zeroPadding(16).reversed()
            for (i in 0 until 6) {
                val map = Arguments.createMap()
                map.putString("key", "period${i + 1}")

                // Only the six lowest bits become period1 to period6.
                map.putString("value", binary.substring(i, i + 1))
                array.pushMap(map)
            }
        }
        return array
    }

    /**
     *  设置 EMS 周期控制
     */
    fun setEmsPeriodControl(array: ReadableArray): String {
        val builder = StringBuilder()
        for (index in 0 until array.size()) {
            val map = array.getMap(index)
            // Joins the values in array order, then reverses them, so the first entry becomes bit
            // 0. Values 1,0,1,0,0,0 give "000101", which is 5.
            builder.append(map?.optString("value"))
        }
        var main = builder.toString()
        return ParseUtil.binaryStringToHexString(main.reversed()).zeroPadding(4)
    }

    /**
     * 获取 DCDC 系统信息
     */
    fun getDcdcSystemInfo(reactContext: ReactApplicationContext, it: ResultBean): WritableArray {
        // NO_MASK is set on the loaded template before the register data is mapped.
        val data = LocalJsonUtils.instance.getDcdcSystemInfo(reactContext)
        data.dataType = DataType.NO_MASK
        return data.transformList(it.data)
    }

    /**
     * 获取 DCDC 实时数据
     */
    fun getDcdcRealTimeData(reactContext: ReactApplicationContext, it: ResultBean): WritableArray {
        val data = LocalJsonUtils.instance.getDcdcRealTimeData(reactContext)
        data.dataType = DataType.NO_MASK
        return data.transformList(it.data)
    }

    /**
     * 获取 dcdc 基本设置数据
     */
    fun getDcdcBasicSetupData(reactContext: ReactApplicationContext, it: ResultBean): WritableArray {
        val data = LocalJsonUtils.instance.getDcdcBasicSetupData(reactContext)
        data.dataType = DataType.NO_MASK
        return data.transformList(it.data)
    }

    /**
     * 获取 DCDC 控制参数
     */
    fun getDcdcControlParams(reactContext: ReactApplicationContext, it: ResultBean): WritableArray {
        val data = LocalJsonUtils.instance.getDcdcControlParams(reactContext)
        data.dataType = DataType.NO_MASK
        return data.transformList(it.data)
    }

    /**
     * 解析下装 DCDC 数据
     */
    fun parseReadableArray2DcdcData(array: ReadableArray): String {
        val models = object : TypeToken<List<DcdcInfoBean>>() {}.type
        val data =
            LocalJsonUtils.instance.fromJson(array?.toString(), models) as List<DcdcInfoBean>
        var value = ""
        data?.forEach {
            value += run {
                // The same scaling and I16-or-unsigned encoding as setEmsConfigInfo, without the
                // time handling. Every entry gives one register.
                val temp = if ((it.accuracy) > 0.0) {
                    BigDecimal(it.value)
                        .divide(BigDecimal(it.accuracy), 0, RoundingMode.HALF_DOWN).toPlainString()
                } else it.value

                val str = if (it.type == "I16") {
                    ParseUtil.I16ToHexString(temp.toInt())
                } else {
                    ParseUtil.decimalToHexString(temp)
                }
                str.zeroPadding(4)
            }
        }
        return value
    }

    /**
     * 获取 设备参数数据
     */
    fun getDcdcDeviceInfo(reactContext: Context, it: ResultBean): WritableArray {
        val data = LocalJsonUtils.instance.getDcdcDeviceInfo(reactContext)
        data.dataType = DataType.NO_MASK
        return data.transformList(it.data)
    }

    /**
     * 获取 DCDC 管理员操作参数
     */
    fun getDcdcAdminControl(reactContext: Context, it: ResultBean): WritableArray {
        val data = LocalJsonUtils.instance.getDcdcAdminControl(reactContext)
        data.dataType = DataType.NO_MASK
        return data.transformList(it.data)
    }

    /**
     * 获取 DCDC 故障信息
     */
    fun getDcdcFaultData(reactContext: Context, it: ResultBean): WritableArray {
        // This is the only DCDC getter here that leaves the template's dataType unchanged instead
        // of setting NO_MASK.
        val data = LocalJsonUtils.instance.getDcdcFault(reactContext)
        return data.transformList(it.data)
    }

    /**
     * 获取 bms 信息
     */
    fun getBmsPackInfo(reactContext: Context, it: ResultBean): WritableArray {
        // Like the other DCDC and EMS readers, sets NO_MASK on the template before mapping the
        // registers.
        val data = LocalJsonUtils.instance.getBmsPackInfo(reactContext)
        data.dataType = DataType.NO_MASK
        return data.transformList(it.data)
    }
}
