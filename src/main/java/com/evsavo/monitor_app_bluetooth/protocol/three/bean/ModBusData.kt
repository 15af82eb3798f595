/*
 * Converts a device's register words, given as hex strings, into React Native arrays of maps,
 * choosing a decoder by the runtime type of the first bean in info. Most decoders need at least
 * four words. They run through parseHeader, which, unless dataType is NO_MASK, reads the first
 * four words as an enable mask, writes one enable bit into each bean and hands the remaining words
 * to a transform object. The beans in info are mutated in place (enable and value), so a later
 * call on the same list overwrites the earlier results. The BaseConfig, ReactivePower, PLC and
 * RemoteControlPartOne paths decode words themselves, and some of them append extra rows built
 * from single bits of a word.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.bean

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableNativeMap
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.beanToMap
import com.evsavo.monitor_app_bluetooth.utils.hexHigh
import com.evsavo.monitor_app_bluetooth.utils.hexLow
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding
import java.math.BigDecimal
import java.math.BigInteger

/**
 * info is the list of bean templates that the decoders fill in. dataType is read only by
 * parseHeader, so it must be set before transformList is called. A data class copy() copies the
 * property reference, so a copy with another dataType works on the same info list.
 */
data class ModBusData<T>(
    val info: ArrayList<T>,
    var dataType: DataType = DataType.INCLUDE_MASK,
) {
    /**
     * 根据info的类型将数据转换成array
     */
    fun transformList(
        data: Array<String>?,
        desArr: Array<String>? = null,
        keyArr: Array<String>? = null,
        type: String? = null,
    ): WritableArray {
        // Only the first element's type is checked and the whole list is cast unchecked, so info
        // is expected to hold beans of one kind. An empty info, or a bean type not listed here,
        // gives an empty array.
        return when (this.info.firstOrNull()) {
            is BaseConfig -> transformBaseConfigList(
                this.info as ArrayList<BaseConfig>,
                data,
                desArr,
                keyArr
            )

            is ReactivePower -> transformReactivePowerList(
                this.info as ArrayList<ReactivePower>,
                data,
                desArr,
                keyArr
            )

            is BasicConfigOne -> transformBaseConfigOneList(
                this.info as ArrayList<BasicConfigOne>,
                data
            )

            is RemoteControlPartOne -> transformRemoteControlPartOneList(
                this.info as ArrayList<RemoteControlPartOne>,
                data,
                type
            )

            is RemoteControlPartTwo -> transformRemoteControlPartTwoList(
                this.info as ArrayList<RemoteControlPartTwo>,
                data
            )

            is SystemInfoTwo -> transformSystemInfoTwoList(
                this.info as ArrayList<SystemInfoTwo>,
                data
            )

            is InfoBean -> transformInfoBeanList(
                this.info as ArrayList<InfoBean>,
                data
            )

            is BmsInfoBean -> transformBmsInfoBeanList(
                this.info as ArrayList<BmsInfoBean>,
                data
            )

            is CoreConfig -> transformCoreConfigList(this.info as ArrayList<CoreConfig>,
                data)

            is PLCInfoBean -> transformPLCInfoList(this.info as ArrayList<PLCInfoBean>,
                data)

            is DcdcInfoBean -> transformDcdcInfoList(this.info as ArrayList<DcdcInfoBean>,
                data)
            else -> Arguments.createArray()
        }
    }

    /**
     * Warning words read as plain values, without a mask header.
     */
    fun transformWarningList(data: Array<String>?): WritableArray =
        copy(dataType = DataType.NO_MASK).transformList(data)

    /**
     * Each of these factories builds the transform object that parseHeader calls with the value
     * words (the words after the header). It must return one map per decoded row.
     */
    private fun dcdcInfoListResult(info: ArrayList<DcdcInfoBean>) = DcdcInfoListTransform(info)

    private fun coreConfigListResult(info: ArrayList<CoreConfig>) = CoreConfigListTransform(info)

    private fun bmsInfoBeanListResult(info: ArrayList<BmsInfoBean>) = BmsInfoBeanTransform(info)

    private fun infoBeanListResult(info: ArrayList<InfoBean>) = InfoBeanListTransform(info)

    /**
     * These three transforms can return null. The wrapping lambda turns null into an empty list so
     * that parseHeader always gets a non-null List.
     */
    private fun systemInfoTwoListResult(info: ArrayList<SystemInfoTwo>): (Array<String>) -> List<WritableNativeMap> =
        { SystemInfoTwoListTransform(info)(it) ?: emptyList() }

    private fun remoteControlPartTwoListResult(info: ArrayList<RemoteControlPartTwo>): (Array<String>) -> List<WritableNativeMap> =
        { RemoteControlPartTwoListTransform(info)(it) ?: emptyList() }

    private fun basicConfigOneListResult(info: ArrayList<BasicConfigOne>): (Array<String>) -> List<WritableNativeMap> =
        { BaseConfigOneListTransform(info)(it) ?: emptyList() }

    private fun transformDcdcInfoList(
        info: ArrayList<DcdcInfoBean>,
        data: Array<String>?,
    ): WritableArray {
        // A null array or one with fewer than four words gives an empty array, because parseHeader
        // needs four header words. The same size check applies when dataType is NO_MASK, even
        // though no header is stripped then.
        val list = if ((data?.size ?: 0) < 4){
            listOf<WritableNativeMap>()
        }else{
            info.parseHeader(data!!,
                dcdcInfoListResult(info))
        }
        return Arguments.makeNativeArray(list.toMutableList())
    }


    /**
     * plc通讯信息
     */
    private fun transformPLCInfoList(
        info: ArrayList<PLCInfoBean>?,
        data: Array<String>?,
    ): WritableArray {
        // Collects the four rows derived from PLC_Com_Property. They are appended after the
        // per-bean rows, so the bean rows keep their positions.
        val pLCComProperty = arrayListOf<WritableNativeMap>()
        // Only a null or empty data array is short-circuited, and no mask header is read here.
        // Each bean reads the word at its own index, so data needs at least as many words as info
        // has beans.
        val list = if ((data?.size ?: 0) == 0){
            listOf<PLCInfoBean>()
        }else{
            info?.mapIndexed { index, plcInfoBean ->
                val curData = data?.get(index)
                val result = when {
                    plcInfoBean.key == "PLC_Com_Property" -> {
                        // The word is turned into a binary string, padded to 16 digits and
                        // reversed, so that string index i holds bit i. Each field slice is then
                        // reversed back to most-significant-first before it is converted to
                        // decimal.
                        val binValue = ParseUtil.hexStringToBinaryString(curData)
                        val binValueStr = zeroPadding(binValue,16).reversed()
                        // Fields are bits 0–1, 2–4, 5–7 and 8–15. Example: word 03A6 is 0000 0011
                        // 1010 0110, which gives a=2 (bits "10"), b=1 ("001"), c=5 ("101") and d=3
                        // ("00000011"), so the value becomes "2-1-5-3".
                        val aBin = binValueStr.substring(0,2).reversed()
                        val aDecimal = ParseUtil.binaryStringToDecimal(aBin)
                        val bBin =  binValueStr.substring(2,5).reversed()
                        val bDecimal = ParseUtil.binaryStringToDecimal(bBin)


                        val cBin =  binValueStr.substring(5,8).reversed()
                        val cDecimal = ParseUtil.binaryStringToDecimal(cBin)

                        val dBin =  binValueStr.substring(8,16).reversed()
                        val dDecimal = ParseUtil.binaryStringToDecimal(dBin)

                        // Each field also becomes its own row, keyed PLC_Com_Property_1 to _4,
                        // with an empty desc and enable forced to 1 because no mask applies on
                        // this path.
                        val PLCComProperty1 = PLCInfoBean(desc = "", value = aDecimal.toString())
                        PLCComProperty1.key = "PLC_Com_Property_1"
                        PLCComProperty1.enable = 1
                        pLCComProperty.add(beanToMap(PLCComProperty1))

                        val PLCComProperty2 = PLCInfoBean(desc = "", value = bDecimal.toString())
                        PLCComProperty2.key = "PLC_Com_Property_2"
                        PLCComProperty2.enable = 1
                        pLCComProperty.add(beanToMap(PLCComProperty2))

                        val PLCComProperty3 = PLCInfoBean(desc = "", value = cDecimal.toString())
                        PLCComProperty3.key = "PLC_Com_Property_3"
                        PLCComProperty3.enable = 1
                        pLCComProperty.add(beanToMap(PLCComProperty3))

                        val PLCComProperty4 = PLCInfoBean(desc = "", value = dDecimal.toString())
                        PLCComProperty4.key = "PLC_Com_Property_4"
                        PLCComProperty4.enable = 1
                        pLCComProperty.add(beanToMap(PLCComProperty4))
                        "$aDecimal-$bDecimal-$cDecimal-$dDecimal"
                    }
                    // A MAC bean covers one register word. Its hexHigh and hexLow parts are joined
                    // with a colon, so each word gives two octets of the address.
                    plcInfoBean.key.startsWith("PLC_Cco_Mac") -> {
                        "${curData?.let { hexHigh(it) }}:${curData?.let { hexLow(it) }}"
                    }
                    plcInfoBean.key.startsWith("PLC_Mac_Addr") -> {
                        "${curData?.let { hexHigh(it) }}:${curData?.let { hexLow(it) }}"
                    }
                    // The TxPower word is split the same way, but each half is converted to
                    // decimal and the halves are joined with a dash.
                    plcInfoBean.key == "PLC_TxPower" -> {
                        "${ParseUtil.hexStringToDecimal(curData?.let { hexHigh(it) })}-${ParseUtil.hexStringToDecimal(curData?.let { hexLow(it) })}"
                    }

                     else -> {
                        // 分辨率
                         formatData(curData!!, plcInfoBean.type, plcInfoBean.accuracy)
                    }
                }
                    // The bean itself receives the decoded string before it is converted, so the
                    // caller's info list keeps the latest values.
                    plcInfoBean.value = result
                    plcInfoBean
                }
        }?.map {
                beanToMap(it)
            } ?: listOf()

        // The final order is the per-bean rows in info order, then the four PLC_Com_Property_n
        // rows if that key was present.
        val maps= list.toMutableList()
        maps.addAll(pLCComProperty)
        return Arguments.makeNativeArray(maps)
    }

    /**
     * Decodes one word according to the bean's type. ASCII goes to text, I16 is read as signed
     * 16-bit and any other type is read as unsigned decimal. A positive accuracy other than 1
     * scales the value.
     */
    private fun formatData(curData: String, type: String?, accuracy: Double):String{
        return if (type == "ASCII") {
            ParseUtil.hexToASCII(curData)
        } else {
            val value = if (type == "I16") {
                ParseUtil.hexStringToShort(curData).toInt()
            } else {
                ParseUtil.hexStringToDecimal(curData)
            }
            // The product uses BigDecimal built from the accuracy's decimal text, so 123 × 0.1
            // prints as "12.3" and not as a binary float. Example: I16 word FFFE is −2, and with
            // accuracy 0.1 it gives "-0.2". An accuracy of 0, a negative one or exactly 1 leaves
            // the plain integer.
            val result: Number = if (accuracy > 0 && accuracy != 1.0) {
                BigDecimal.valueOf(value.toLong()).multiply(BigDecimal(accuracy.toString()))
            } else {
                value
            }

            result.toString()
        }
    }

    /**
     * 核心配置
     */
    private fun transformCoreConfigList(info: ArrayList<CoreConfig>, data: Array<String>?): WritableArray {
        // Same header-based flow as the other parseHeader decoders. With fewer than four words the
        // result is an empty array.
        val list = if ((data?.size ?: 0) < 4){
            listOf<WritableNativeMap>()
        }else{
            info.parseHeader(data!!,
                coreConfigListResult(info))
        }
        return Arguments.makeNativeArray(list.toMutableList())
    }

    //解析十六进制字符串
    private fun <T> ArrayList<T>?.parseHeader(
        data: Array<String>,
        result: (Array<String>) -> List<WritableNativeMap>
    ): List<WritableNativeMap> {
        // In NO_MASK mode every word is a value word and no enable bit is written, so the beans
        // keep whatever enable they already had.
        if (dataType == DataType.NO_MASK) {
            return result(data)
        }
        // 截取0，1，2，3位数据group
        val group: String = data.filterIndexed { index, _ ->
            index < 4
        }.reduce { acc, s -> acc + s }
        // The low four bits of the joined header are dropped, so bit 4 belongs to the first bean.
        // Example: header words 0000 0000 0000 0030 give 0x30 >> 4 = 3, so the first two beans get
        // enable 1 and every later bean gets 0.
        var enableValue = ParseUtil.hexStringToLong(group).shr(4);
        // 根据掩码设置enable
        this?.forEach {
            val mask = enableValue and BigInteger.ONE
            val maskValue = mask.toInt()
            (it as BaseData).enable = maskValue
            enableValue = enableValue.shr(1)
        }
        //截取从4之后的数据
        val values = data.filterIndexed { index, _ ->
            index > 3
        }.toTypedArray()
        return result(values)
    }

    //计算值
    private fun computeValue(num: Long, accuracy: String?): Double {
        // A null or empty accuracy returns the raw number. Otherwise the text is parsed as a
        // Double, which throws on non-numeric text, and multiplied in. Example: 250 with "0.5"
        // gives 125.0.
        return if (accuracy.isNullOrEmpty()) num.toDouble() else computeValue(
            num,
            accuracy.toDouble()
        )
    }

    //计算值
    private fun computeValue(num: Long, accuracy: Double?): Double {
        // A null accuracy counts as 1.0, so the number comes back unchanged.
        return num * (accuracy ?: 1.0)
    }

    /**
     * Needs four header words plus the value words. Shorter input gives an empty array.
     */
    private fun transformBmsInfoBeanList(info: ArrayList<BmsInfoBean>, data: Array<String>?): WritableArray {
        val list = if ((data?.size ?: 0) < 4){
            listOf<WritableNativeMap>()
        }else {
            info.parseHeader(data!!, bmsInfoBeanListResult(info))
        }
        return Arguments.makeNativeArray(list.toMutableList())
    }

    /**
     * Same flow as the BMS decoder: a mask header, then the transform object on the remaining
     * words.
     */
    private fun transformInfoBeanList(info: ArrayList<InfoBean>, data: Array<String>?): WritableArray {
        val list = if ((data?.size ?: 0) < 4){
            listOf<WritableNativeMap>()
        }else{
            info.parseHeader(data!!, infoBeanListResult(info))
        }
        return Arguments.makeNativeArray(list.toMutableList())
    }

    /**
     * The SystemInfoTwo transform may return null, which becomes an empty list before the array is
     * built.
     */
    private fun transformSystemInfoTwoList(
        info: ArrayList<SystemInfoTwo>,
        data: Array<String>?,
    ): WritableArray {
        val list = if ((data?.size ?: 0) < 4){
            listOf<WritableNativeMap>()
        }else{
            info.parseHeader(data!!, systemInfoTwoListResult(info))
        }
        return Arguments.makeNativeArray(list.toMutableList())
    }

    /**
     * Same flow. A null result from the RemoteControlPartTwo transform gives an empty array.
     */
    private fun transformRemoteControlPartTwoList(
        info: ArrayList<RemoteControlPartTwo>,
        data: Array<String>?,
    ): WritableArray {
        val list = if ((data?.size ?: 0) < 4){
            listOf<WritableNativeMap>()
        }else{
            info.parseHeader(data!!, remoteControlPartTwoListResult(info))
        }
        return Arguments.makeNativeArray(list.toMutableList())
    }

    /**
     * Decodes one of three layouts picked by type, then appends single-bit rows taken from the
     * Power_Control, Timing_On_Off_Control and TOU_Executed_Day_of_Week words. For those three
     * keys the bean's own value is not assigned here.
     */
    private fun transformRemoteControlPartOneList(
        info: ArrayList<RemoteControlPartOne>?,
        data: Array<String>?,
        type: String?,
    ): WritableArray {
        // An empty string means the key was not among the beans, and then its bit rows are not
        // appended. If a key appears more than once, the last word wins.
        var powerControl = ""
        var timingOnOffControl = ""
        var touExecutedDayOfWeek = ""
        // Stays zero when type is neither null nor "PowerControl", and in that case no bean's
        // enable is touched.
        var enableValue = BigInteger.ZERO;

        val list = if ((data?.size ?: 0) < 4){
            listOf<WritableNativeMap>()
        }else{
            // 根据类型截取掩码和数据
            val result: List<String>   = (if (type == null) {
                enableValue = ParseUtil.hexStringToLong(data?.filterIndexed { index, _ -> index < 4 }
                    ?.reduce { acc, x -> acc + x }).shr(4)
                data?.filterIndexed{index, _ -> index > 3}
            } else if (type == "PowerControl") {
                enableValue = ParseUtil.hexStringToLong(data?.filterIndexed { index, _ -> index < 4 }
                    ?.reduce { acc, x -> acc + x }).shr(5)
                data?.filterIndexed{index, _ -> index > 4}
            } else {
                data?.toList()
            }) ?: listOf()
            // Beans and value words are matched by position, so result must hold at least as many
            // words as there are beans.
            info?.mapIndexed { index, it ->
                if (type == null || type == "PowerControl") {
                    // One mask bit per bean, lowest bit first, the same way parseHeader assigns
                    // them.
                    val mask: BigInteger = enableValue and BigInteger.ONE
                    it.enable = mask.toInt()
                    enableValue = enableValue.shr(1)
                }

                when (it.key) {
                    "Power_Control" -> {
                        powerControl = result[index]
                    }
                    "Timing_On_Off_Control" -> {
                        timingOnOffControl = result[index]
                    }
                    "TOU_Executed_Day_of_Week" -> {
                        touExecutedDayOfWeek = result[index]
                    }
                    "TOU_Charge_Start", "TOU_Charge_End", "TOU_Executed_Date_Start",
                    "TOU_Executed_Date_End","Timing_Charge_Start","Timing_Charge_End",
                    "Timing_Discharge_Start","Timing_Discharge_End" -> {
                        // Each time word gives two numbers from its hexHigh and hexLow parts, each
                        // padded to two digits and joined with a colon. For example, parts "08"
                        // and "1E" give "08:30".
                        it.value = "${zeroPadding (ParseUtil.hexStringToDecimal(hexHigh(result[index])).toString(),2)}:${zeroPadding (ParseUtil.hexStringToDecimal(hexLow(result[index])).toString(),2)}"
                    }
                    else -> {
                        val value = if (it.type == "U32") {
                            // A U32 takes the previous word as its high half and the current word
                            // as its low half. It therefore cannot be the first bean, since index
                            // −1 would throw. Example: words 0001 and 86A0 give 0x186A0 = 100000.
                            ParseUtil.hexStringToLong(result[index - 1] + result[index]).toLong()
                        } else if (it.type == "I16") {
                            ParseUtil.hexStringToShort(result[index]).toLong()
                        } else {
                            ParseUtil.hexStringToLong(result[index]).toLong()
                        }
                        // Accuracy is text here. When it is missing, not positive or exactly 1,
                        // the integer is kept. Otherwise the value is multiplied as a Double, so
                        // 300 with "0.5" gives "150.0". Non-numeric accuracy text throws.
                        it.value =  if (it.accuracy?.toDouble() ?: 0.0 > 0 && it.accuracy?.toDoubleOrNull() != 1.0) {
                                (value * it.accuracy!!.toDouble()).toString()
                            } else {
                                value.toString()
                            }
                    }
                }
                beanToMap(it)
            }
        }

        // The bit rows below are pushed onto this array after all the bean rows, so the bean rows
        // keep their indexes.
        val array = Arguments.makeNativeArray(list?.toMutableList())
        if (powerControl.isNotEmpty()) {
            // Bit 0 of Power_Control becomes activePower and bit 1 becomes reactivePower. Example:
            // word 0003 sets both to "1".
            val enable = if ((ParseUtil.hexStringToDecimal(powerControl) and 0x01) != 0) "1" else "0"
            //有功
            val activePowerMap = RemoteControlPartOne(des = "有功使能位,enable属性请查看Power_Control字段", key = "activePower", value = enable)
            array.pushMap(beanToMap(activePowerMap))
            //无功
            val reactiveEnable = if ((ParseUtil.hexStringToDecimal(powerControl) and 0x02) != 0) "1" else "0"
            val reactivePowerMap = RemoteControlPartOne(des = "无功使能位,enable属性请查看Power_Control字段", key = "reactivePower", value = reactiveEnable)
            array.pushMap(beanToMap(reactivePowerMap))
            // 无功功率模式选择位
            if (type == "PowerControl") {
                //无功模式选择位
                val reactivePowerModelMap =
                    RemoteControlPartOne(des = "无功模式选择位", key = "reactivePowerModel", value = if ((ParseUtil.hexStringToDecimal(powerControl) and 0x04) != 0) "1" else "0")
                // The PowerControl layout exposes two more bits: bit 3 as svgActive and bit 4 as
                // svgReactiveModel. Bit 2, reactivePowerModel, is pushed first.
                array.pushMap(beanToMap(reactivePowerModelMap))
                //SVG使能位
                val svgModelMap =
                    RemoteControlPartOne(des = "SVG使能位", key = "svgActive", value = if ((ParseUtil.hexStringToDecimal(powerControl) and 0x08) != 0) "1" else "0")
                array.pushMap(beanToMap(svgModelMap))
                //SVG无功模式选择位
                val svgReactiveModelMap =
                    RemoteControlPartOne(des = "SVG无功模式选择位", key = "svgReactiveModel", value = if ((ParseUtil.hexStringToDecimal(powerControl) and 0x10) != 0) "1" else "0")
                array.pushMap(beanToMap(svgReactiveModelMap))
            }else{
                //无功模式选择位
                val reactivePowerModelMap =
                    RemoteControlPartOne(des = "无功模式选择位,（0：Reactive_Power；1：Power_Factor）,enable属性请查看Power_Control字段", key = "reactivePowerModel", value = if ((ParseUtil.hexStringToDecimal(powerControl) and 0x04) != 0) "1" else "0")
                // Any other layout exposes only bit 2, reactivePowerModel, where 0 selects
                // Reactive_Power and 1 selects Power_Factor, as its description text states.
                array.pushMap(beanToMap(reactivePowerModelMap))
            }
        }
        // Bit 0 of the timing word becomes charging and bit 1 becomes discharge. Example: 0002
        // gives charging "0" and discharge "1".
        if (timingOnOffControl.isNotEmpty()) {
            //充电使能
            val chargeModelMap =
                RemoteControlPartOne(des = "充电使能,enable属性请查看Timing_On_Off_Control字段", key = "charging", value = if ((ParseUtil.hexStringToDecimal(timingOnOffControl) and 0x01) != 0) "1" else "0")
            array.pushMap(beanToMap(chargeModelMap))

            //放电使能
            val dischargeModelMap =
                RemoteControlPartOne(des = "放电使能,enable属性请查看Timing_On_Off_Control字段", key = "discharge", value = if ((ParseUtil.hexStringToDecimal(timingOnOffControl) and 0x02) != 0) "1" else "0")
            array.pushMap(beanToMap(dischargeModelMap))
        }
        // Bits 0 to 6 map to Monday through Sunday in that order. Example: 001F sets Monday to
        // Friday to "1" and Saturday and Sunday to "0".
        if (touExecutedDayOfWeek.isNotEmpty()){
            //星期一
            val mondayMap =
                RemoteControlPartOne(des = "星期一,enable属性请查看TOU_Executed_Day_of_Week字段", key = "monday", value = if ((ParseUtil.hexStringToDecimal(touExecutedDayOfWeek) and 0x01) != 0) "1" else "0")
            array.pushMap(beanToMap(mondayMap))
            //星期二
            val tuesdayMap =
                RemoteControlPartOne(des = "星期二,enable属性请查看TOU_Executed_Day_of_Week字段", key = "tuesday", value = if ((ParseUtil.hexStringToDecimal(touExecutedDayOfWeek) and 0x02) != 0) "1" else "0")
            array.pushMap(beanToMap(tuesdayMap))
            //星期三
            val wednesdayMap =
                RemoteControlPartOne(des = "星期三,enable属性请查看TOU_Executed_Day_of_Week字段", key = "wednesday", value = if ((ParseUtil.hexStringToDecimal(touExecutedDayOfWeek) and 0x04) != 0) "1" else "0")
            array.pushMap(beanToMap(wednesdayMap))
            //星期四
            val thursdayMap =
                RemoteControlPartOne(des = "星期四,enable属性请查看TOU_Executed_Day_of_Week字段", key = "thursday", value = if ((ParseUtil.hexStringToDecimal(touExecutedDayOfWeek) and 0x08) != 0) "1" else "0")
            array.pushMap(beanToMap(thursdayMap))
            //星期五
            val fridayMap =
                RemoteControlPartOne(des = "星期五,enable属性请查看TOU_Executed_Day_of_Week字段", key = "friday", value = if ((ParseUtil.hexStringToDecimal(touExecutedDayOfWeek) and 0x10) != 0) "1" else "0")
            array.pushMap(beanToMap(fridayMap))
            //星期六
            val saturdayMap =
                RemoteControlPartOne(des = "星期六,enable属性请查看TOU_Executed_Day_of_Week字段", key = "saturday", value = if ((ParseUtil.hexStringToDecimal(touExecutedDayOfWeek) and 0x20) != 0) "1" else "0")
            array.pushMap(beanToMap(saturdayMap))
            //星期天
            val sundayMap = RemoteControlPartOne(des = "星期天,enable属性请查看TOU_Executed_Day_of_Week字段", key = "sunday", value = if ((ParseUtil.hexStringToDecimal(touExecutedDayOfWeek) and 0x40) != 0) "1" else "0")
            array.pushMap(beanToMap(sundayMap))
        }
        // Rows come in this order: bean rows, Power_Control bits, timing bits, then weekdays, each
        // group present only if its key was found.
        return array
    }

    /**
     * Same flow as the other header decoders. A null transform result becomes an empty array.
     */
    private fun transformBaseConfigOneList(
        info: ArrayList<BasicConfigOne>,
        data: Array<String>?,
    ): WritableArray {
        val list = if ((data?.size ?: 0) < 4){
            listOf<WritableNativeMap>()
        }else{
            info.parseHeader(data!!,
                basicConfigOneListResult(info))
        }

        return Arguments.makeNativeArray(list.toMutableList())
    }

    /**
     * No mask header is read here. Each bean takes the word at its own index, and any count
     * mismatch between data and info leaves the value rows empty.
     */
    private fun transformBaseConfigList(
        info: ArrayList<BaseConfig>,
        data: Array<String>?,
        desArr: Array<String>?,
        keyArr: Array<String>?,
    ): WritableArray {
        val list = if (data?.size != info.size) {
            listOf()
        } else {
            info.mapIndexed { index, baseConfig ->
                val value = if (baseConfig.min < 0) {
                    ParseUtil.hexStringToShort(data?.get(index)).toInt()
                } else {
                    ParseUtil.hexStringToDecimal(data?.get(index))
                }

                baseConfig.value =
                    if (baseConfig.accuracy > 0) value * baseConfig.accuracy else value.toDouble()
                beanToMap(baseConfig)
            }
        }.toMutableList()
        // 存在且不为空，存在且解析数据
        if ((data != null && data.size != 0) && desArr!= null && desArr.isNotEmpty() && keyArr != null && keyArr.isNotEmpty()) {
            // 掩码属性序号偏移：
            val indexOffset = list.size
            // 掩码的值：0，0，0，0，0，1，0（从右侧开始）
            var enableValue = ParseUtil.hexStringToDecimal(data[0])
            // 单个掩码属性 1，0，0，0，0，0，0 （从左侧开始）
            val enableArray: List<Int> = desArr.map {
                // Bits are taken lowest first and the list is then reversed, so the first name
                // gets the highest of the bits used. Example: three names and word 0006 (binary
                // 110) give low-first [0,1,1], reversed to [1,1,0].
                val mask = (enableValue and 0x0001)
                enableValue = enableValue shr 1
                mask
            }.reversed()

            val maskList: List<WritableNativeMap> =
                desArr.mapIndexed { index, name ->
                    val key = keyArr[index]
                    // keyArr is read at the same index as desArr, so keyArr must be at least as
                    // long as desArr.
                    val value = enableArray[index].toDouble()
                    // The key is set after construction, and value holds the bit as a Double.
                    beanToMap(BaseConfig(des = name,
                        index = index + indexOffset,
                        value = value).also {
                        it.key = key
                    })
                }
            list.addAll(maskList)
        }
        return Arguments.makeNativeArray(list)
    }

    /**
     * Decodes values the same way as transformBaseConfigList. The mask rows differ: they are not
     * reversed, so the first name takes bit 0, and the second name takes a three-bit field instead
     * of one bit.
     */
    fun transformReactivePowerList(
        info: ArrayList<ReactivePower>,
        data: Array<String>?,
        desArr: Array<String>?,
        keyArr: Array<String>?,
    ): WritableArray {
        val list = if (data?.size != info.size) {
            listOf()
        } else {
            info.mapIndexed { index, baseConfig ->
                val value = if (baseConfig.min < 0) {
                    ParseUtil.hexStringToShort(data?.get(index)).toInt()
                } else {
                    ParseUtil.hexStringToDecimal(data?.get(index))

                }
                baseConfig.value =
                    if (baseConfig.accuracy > 0) value * baseConfig.accuracy else value.toDouble()
                beanToMap(baseConfig)
            }
        }.toMutableList()
        // 存在且不为空，存在且解析数据
        if ((data != null && data.size != 0) && desArr!= null && desArr.isNotEmpty() && keyArr != null && keyArr.isNotEmpty()) {
            // 掩码属性序号偏移：
            val indexOffset = list.size
            // 掩码的值：0，0，0，0，0，1，0（从右侧开始）
            var enableValue = ParseUtil.hexStringToDecimal(data[0])
            // The counter is post-incremented, so the three-bit branch runs only for the entry at
            // index 1.
            var countIso = 0
            val enableArray: List<Int> = desArr.map {
                // 第二个属性占3位掩码，其余各占1位
                val mask = if (countIso++ == 1) {
                    var maskStr = ""
                    // Three bits are taken lowest first and each one is prepended, so the string
                    // reads most significant first. Example: word 0015 (binary 10101) gives the
                    // first name 1, the second "010" = 2 and the third 1.
                    for (i in 0 until 3) {
                        val mask = (enableValue and 0x0001)
                        enableValue = enableValue shr 1
                        maskStr = mask.toString() + maskStr
                    }
                    // The three-bit string is read in base 2, giving a value from 0 to 7.
                    maskStr.toInt(2)
                } else {
                    (enableValue and 0x0001)
                        .also {
                            enableValue = enableValue shr 1
                        }
                }
                mask
            }

            val maskList = desArr.mapIndexed { index, name ->
                val key = keyArr[index]
                val value = enableArray[index].toDouble()
                // Unlike the BaseConfig rows, the key is passed in the constructor, and the index
                // continues after the value rows.
                beanToMap(ReactivePower(des = name,
                    index = index + indexOffset,
                    key = key,
                    value = value))
            }
            // The mask rows follow the value rows in desArr order.
            list.addAll(maskList)
        }
        return Arguments.makeNativeArray(list)
    }
}
