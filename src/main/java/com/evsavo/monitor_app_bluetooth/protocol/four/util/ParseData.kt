/*
 * Turns lists of BaseInfoBean register values into React Native map arrays and turns edited
 * display values back into hex register strings. formatData handles each bean by its parsingType
 * and writes the result into the bean's value before mapping it. Fault and bit types query
 * DbManager and can add several maps for one bean. unFormatDataList works in reverse: it first
 * stores bit-field edits through DbManager, then converts every non-bit bean with unFormatData,
 * and unFormatDataListToString keeps only the resulting strings. isSupport reads a per-device flag
 * from a selection string.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.util

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableNativeMap
import com.evsavo.monitor_app_bluetooth.DeviceType4
import com.evsavo.monitor_app_bluetooth.protocol.four.DbManager
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.BaseInfoBean
import com.evsavo.monitor_app_bluetooth.utils.beanToMap
import com.evsavo.monitor_app_bluetooth.utils.bitToMap
import com.evsavo.monitor_app_bluetooth.utils.hexHigh
import com.evsavo.monitor_app_bluetooth.utils.hexLow
import com.evsavo.monitor_app_bluetooth.utils.toIntSafe
import com.evsavo.monitor_app_bluetooth.utils.toLongSafe
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import java.math.BigDecimal

object ParseData {

    /**
     * Keys with this ending mark a 32-bit item that is not joined with its neighbour. Parsing
     * keeps its raw hex, and the reverse conversion turns it into "".
     */
    val end32 = "_PartOne" //32位数据是不需要拼装数据的key结尾
    /**
     * Separator between the two halves of a HIGH_LOW U16 or I16 value. The U16 branch of
     * unFormatData splits on it again.
     */
    val dataSpace = "-"
    /**
     * Beans are changed in place, and the list order matters, because U32 and I32 items read the
     * value of the item just before them.
     */
    suspend fun formatData(infoList: List<BaseInfoBean>): WritableArray {
        val array = ArrayList<WritableNativeMap>()
        infoList.forEachIndexed { index, infoBean ->
            if (infoBean.value.isNullOrEmpty()) {
                Log.w("ParseData", "${infoBean.key} value isNullOrEmpty")
                // An empty value becomes "0000", so every later branch and parseBit's non-null
                // reads get a hex string.
                infoBean.value = "0000"
            }
            when (infoBean.parsingType) {
                /**
                 * 0:正常解析
                 */
                ParsingType.NORMAL -> {
                    // The parsed text replaces the raw hex in the bean. A later U32 or I32 item
                    // reads this item's value as its low word, and that still works because end32
                    // items keep their raw hex.
                    infoBean.value = parseNormal(infoBean, index, infoList)
                    array.add(infoBean.beanToMap())
                }
                /**
                 *  1:高低字节分别解析
                 */
                ParsingType.HIGH_LOW -> {
                    //把两个字符串拼装起来
                    infoBean.value = when (infoBean.dataType) {
                        "ASCII" -> {
                            "${ParseUtil.hexToASCII(infoBean.value?.hexHigh())}${ParseUtil.hexToASCII(infoBean.value?.hexLow())}"
                        }
                        "U16" -> {
                            "${ParseUtil.hexStringToDecimal(infoBean.value?.hexHigh())}$dataSpace${ParseUtil.hexStringToDecimal(infoBean.value?.hexLow())}"
                        }
                        "I16" -> {
                            "${ParseUtil.hexStringToShort(infoBean.value?.hexHigh())}$dataSpace${ParseUtil.hexStringToShort(infoBean.value?.hexLow())}"
                        }
                        else -> {
                            ""
                        }
                    }
                    // An unknown dataType leaves "" here, but the bean is still sent.
                    array.add(infoBean.beanToMap())
                }
                /**
                 *  2:主控故障
                 */
                ParsingType.FAULT_MAIN -> {
                    // Fault and warning types add one map for each set bit that has a matching row
                    // in the named table. They do not add the bean itself.
                    array.addAll(parseFault(infoBean, "four_mainFault"))
                }
                /**
                 *  4:DCDC故障
                 */
                ParsingType.FAULT_DCDC -> {
                    array.addAll(parseFault(infoBean, "four_dcdcFault"))
                }
                /**
                 * 5:DCDC警告
                 */
                ParsingType.ALARM_DCDC -> {
                    array.addAll(parseFault(infoBean, "four_dcdcWaring"))
                }
                /**
                 *  6:电池故障
                 */
                ParsingType.FAULT_BMS -> {
                    array.addAll(parseFault(infoBean, "four_bmsFault"))
                }
                /**
                 * 7:位解析
                 */
                ParsingType.BIT -> {
                    // Adds one map for each bit field, followed by the whole bean.
                    array.addAll(parseBit(infoBean))
                }
                /**
                 * 8:BCD16
                 */
                ParsingType.MAC -> {
                    //把两个字符串拼装起来
                    infoBean.value =
                        "${infoBean.value?.hexHigh()}:${infoBean.value?.hexLow()}"
                    array.add(infoBean.beanToMap())
                }
                /**
                 *  9:PCU故障
                 */
                ParsingType.FAULT_PCU -> {
                    array.addAll(parseFault(infoBean, "four_pcuFault"))
                }
                /**
                 *  10:PCU警告
                 */
                ParsingType.ALARM_PCU -> {
                    array.addAll(parseFault(infoBean, "four_pcuWaring"))
                }
                /**
                 * 11:BCD8码 BCD8
                 */
                ParsingType.ColonSeparator -> {
                    //把两个字符串拼装起来
                    infoBean.value =
                        "${ParseUtil.hexStringToDecimal(infoBean.value?.hexHigh())}:${ParseUtil.hexStringToDecimal(infoBean.value?.hexLow())}"
                    array.add(infoBean.beanToMap())
                }
                //其余类型不处理
            }
        }
        // Any parsingType without a branch in the when adds nothing, so the output can be shorter
        // than infoList.
        return Arguments.makeNativeArray(array)
    }

    private suspend fun parseFault(item: BaseInfoBean, tabName: String): ArrayList<WritableNativeMap> {
        val arrayList = ArrayList<WritableNativeMap>()
        // A bean without reserved1 gives no fault rows. Otherwise reserved1 is read as the integer
        // tag type for the lookup.
        val reserved1 = item.reserved1 ?: return arrayList
        val tagType = reserved1.toInt()
        val binaryValue = ParseUtil.hexStringToBinaryString(item.value)
        // After the reversal, index 0 is the lowest bit. Set bit 10, for example, looks up byte 1,
        // bit 2.
        val value = binaryValue.reversed().toString()
        value.toCharArray()
            .forEachIndexed { index, c ->
                if (c == '1') {
                    val bytePosition = index / 8 //byte位置
                    val inBytePosition = index % 8 //1byte位置
                    val infoBeanList = DbManager.getFaultDataForParams(
                        bytePosition,
                        inBytePosition,
                        tagType,
                        tabName
                    )
                    // One set bit can add zero, one or several maps, depending on how many rows
                    // DbManager returns for that position.
                    infoBeanList.forEach {
                        arrayList.add(it.beanToMap())
                    }
                }
            }
        return arrayList
    }

    private suspend fun parseBit(infoBean: BaseInfoBean): ArrayList<WritableNativeMap> {
        val array = ArrayList<WritableNativeMap>()
        // Safety-rule beans look up their bit fields by infoId, and all other beans by
        // startAddress. parseBitReversal and unFormatDataList use the same rule.
        val address =
            if (infoBean.tableName == "four_saftyRule") infoBean.infoId!! else infoBean.startAddress!!
        val bitInfoList = DbManager.getBitInfoForAddress(address)
        bitInfoList.forEach { item ->
            //按起止位取出该位段的值
            item.value = getBitValue(infoBean.value!!, item.startBit!!, item.endBit!!)
            array.add(infoBean.bitToMap(item))
        }
        //整个值也一并传过去
        array.add(infoBean.beanToMap())
        return array
    }

    /**
     * Bits are counted from the right, starting at 0. For "00F0", startBit 4 and endBit 7: bit =
     * 16 and the substring is (8, 12) of "0000000011110000", which gives "1111", so the result is
     * "15".
     */
    private fun getBitValue(hexValue: String, startBit: Int, endBit: Int): String {
        val bit = hexValue.length * 4
        return ParseUtil.binaryStringToDecimal(
            ParseUtil.hexStringToBinaryString(hexValue).zeroPadding(bit)
                .substring(bit - endBit - 1, bit - startBit)
        ).toString()
    }

    /**
     * 解析位信息
     */
    private suspend fun parseBitReversal(infoBean: BaseInfoBean): String {
        // The padding assumes a 16-bit register, and the bit positions are measured from its right
        // end.
        val value = ParseUtil.hexStringToBinaryString(infoBean.value)
            .zeroPadding(16)
        val bitInfoList = if (infoBean.tableName != "four_saftyRule") {
            DbManager.getBitInfoForAddress(infoBean.startAddress!!)
        } else {
            DbManager.getBitInfoForAddress(infoBean.infoId!!)
        }
        // Starts from the current register bits and overwrites only each stored field, so bits
        // outside every field keep their value.
        var mValue = value
        bitInfoList.forEach { item ->
            val bitValue = ParseUtil.decimalToBinaryString(item.value!!.toIntSafe())
                .zeroPadding(item.endBit!! - item.startBit!! + 1)
            // This is the inverse of getBitValue. A field with startBit 4, endBit 7 and value "3"
            // writes "0011" over positions 8 to 11.
            mValue = mValue.replaceRange(
                mValue.length - item.endBit!! - 1,
                mValue.length - item.startBit!!, bitValue
            ).toString()
        }
        return ParseUtil.binaryStringToHexString(mValue)
    }

    /**
     * 正常解析
     */
    private fun parseNormal(item: BaseInfoBean, index: Int, infoList: List<BaseInfoBean>): String {
        return when (item.dataType) {
            "U8", "U16" -> {
                // The raw number is scaled by accuracy in computeValue.
                computeValue(ParseUtil.hexStringToDecimal(item.value).toLong(), item.accuracy)
            }
            "I16" -> {
                // hexStringToShort is used here so the I16 value can come out negative, unlike the
                // U16 branch.
                computeValue(ParseUtil.hexStringToShort(item.value).toLong(), item.accuracy)
            }
            "U32" -> {
                // The 32-bit value spans two registers: this item holds the high word and the
                // previous item the low word, so previous "5678" and current "1234" parse as
                // 0x12345678. The first item and keys ending in end32 have no earlier word to join
                // and keep their raw hex.
                if (index != 0 && !item.key!!.endsWith(end32)) {
                    // The current item's hex is placed in front of the previous item's hex, so the
                    // previous item supplies the low word.
                    val value = ParseUtil.hexStringToLong("${item.value}${infoList[index - 1].value}").toLong()
                    computeValue(value, item.accuracy)
                } else {
                    item.value ?: ""
                }
            }
            "I32" -> {
                if (index != 0 && !item.key!!.endsWith(end32)) {
                    // Same word order as U32, but the joined hex goes through hexStringToI32.
                    val value = ParseUtil.hexStringToI32("${item.value}${infoList[index - 1].value}")
                    computeValue(value.toLong(), item.accuracy)
                } else {
                    item.value ?: ""
                }
            }
            "ASCII" -> {
                ParseUtil.hexToASCII(
                    item.value
                )
            }
            "BCD16" -> {
                //把两个字符串拼装起来
                "${item.value?.hexHigh()}:${item.value?.hexLow()}"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * 反向正常解析
     */
    private fun parseNormalReversal(item: BaseInfoBean): BaseInfoBean {
        item.value = when (item.dataType) {
            "U8", "U16" -> {
                ParseUtil.longToHexString(computeValueReversal(item.value, item.accuracy)).zeroPadding(4)
            }
            "I16" -> {
                // Reverses the I16 parse: the scaled value is converted back with
                // decimal16ToHexString and padded to four hex digits.
                ParseUtil.decimal16ToHexString(computeValueReversal(item.value, item.accuracy).toInt()).zeroPadding(4)
            }
            "U32" -> {
                if (!item.key!!.endsWith(end32)) {
                    // This inverts the joined parse: 0x00012345 pads to "00012345" and is written
                    // low word first as "23450001". The end32 half gets "" because this item
                    // already carries both words.
                    val valueHex = ParseUtil.longToHexString(computeValueReversal(item.value, item.accuracy)).zeroPadding(8)
                    val tempValue = valueHex.substring(4)
                    // Here the low word is placed first, which matches the order parseNormal
                    // expects when it joins the two words.
                    tempValue + valueHex.substring(0, 4)
                } else {
                    ""
                }
            }
            "I32" -> {
                if (!item.key!!.endsWith(end32)) {
                    val valueHex =
                        ParseUtil.I32ToHexString(computeValueReversal(item.value, item.accuracy).toInt()).zeroPadding(8)
                    val tempValue = valueHex.substring(4)
                    // Same word swap as U32, but on the I32ToHexString form of the value.
                    tempValue + valueHex.substring(0, 4)
                } else {
                    ""
                }
            }
            "ASCII" -> {
                ParseUtil.ASCIIToHex(
                    item.value
                ).zeroPadding(4)
            }
            "BCD16" -> {
                // Only removes the colons added by the BCD16 parse, so "12:34" becomes "1234".
                item.value!!.replace(":", "").zeroPadding(4)
            }
            else -> {
                "0000"
            }
        }
        return item
    }

    /**
     * A positive accuracy scales the number. For example, 1234 with "0.1" gives "123.4". An empty,
     * zero or negative accuracy returns the integer unchanged.
     */
    private fun computeValue(num: Long, accuracy: String?): String {
        return if (accuracy.isNullOrEmpty()) {
            num.toString()
        } else {
            if (accuracy.toDouble() > 0) {
                BigDecimal.valueOf(num).multiply(BigDecimal(accuracy)).toString()
            } else {
                num.toString()
            }
        }
    }

    /**
     * This undoes computeValue: "123.4" divided by "0.1" gives 1234. toLong drops any fraction
     * that is left, so "12.35" with "0.1" becomes 123. An empty value gives 0.
     */
    private fun computeValueReversal(value: String?, accuracy: String?): Long {
        return if (value.isNullOrEmpty()) {
            0L
        } else
            if (accuracy.isNullOrEmpty()) {
                value.toLongSafe()
            } else {
                if (accuracy.toDouble() > 0) {
                    BigDecimal(value).divide(BigDecimal(accuracy)).toLong()
                } else {
                    value.toLongSafe()
                }
            }
    }

    private suspend fun unFormatData(infoBean: BaseInfoBean): BaseInfoBean {
        // Each branch stores a hex register string in the bean's value and returns the same bean.
        // Parsing types with no branch of their own are written as "0000".
        when (infoBean.parsingType) {
            ParsingType.NORMAL -> {
                return parseNormalReversal(infoBean)
            }
            ParsingType.HIGH_LOW -> {
                infoBean.value = when (infoBean.dataType) {
                    "ASCII" -> {
                        // Each of the two characters is converted to two hex digits. A text of any
                        // other length falls back to "0000".
                        if (infoBean.value!!.length == 2) {
                            "${ParseUtil.ASCIIToHex(infoBean.value!!.substring(0, 1)).zeroPadding(2)}${
                                ParseUtil.ASCIIToHex(
                                    infoBean.value!!.substring(
                                        1,
                                        2
                                    )
                                ).zeroPadding(2)
                            }"
                        } else {
                            "0000"
                        }
                    }
                    "U16" -> {
                        // Expects the "high-low" text made by formatData, for example "12-34".
                        // Each part becomes two hex digits, and anything without exactly two parts
                        // becomes "0000". An I16 HIGH_LOW value has no branch here and also
                        // becomes "0000".
                        val split = infoBean.value!!.split(dataSpace)
                        if (split.size == 2) {
                            "${ParseUtil.decimalToHexString(split[0]).zeroPadding(2)}${
                                ParseUtil.decimalToHexString(split[1]).zeroPadding(2)
                            }"
                        } else {
                            "0000"
                        }
                    }
                    else -> "0000"
                }
                return infoBean
            }
            ParsingType.BIT -> {
                // The field values are combined into the register by parseBitReversal, so the bit
                // edits from unFormatDataList need to be stored first.
                infoBean.value = parseBitReversal(infoBean).zeroPadding(4)
                return infoBean
            }
            ParsingType.MAC -> {
                //把两个字符串拆分
                infoBean.value = infoBean.value!!.replace(":", "").zeroPadding(4)
                return infoBean
            }
            // Reverses the ColonSeparator parse: each decimal part on either side of the colon
            // becomes two hex digits.
            ParsingType.ColonSeparator -> {
                //把两个字符串拆分
                infoBean.value = infoBean.value!!.split(":").let {
                    "${ParseUtil.decimal16ToHexString(it[0]).zeroPadding(2)}${
                        ParseUtil.decimal16ToHexString(it[1]).zeroPadding(2)
                    }"
                }
                return infoBean
            }
            else -> {
                infoBean.value = "0000"
                return infoBean
            }
        }
    }

    suspend fun unFormatDataList(infoList: List<BaseInfoBean>): List<BaseInfoBean> {
        val result = ArrayList<BaseInfoBean>()

        // Bit items are stored through DbManager.updateBitValue before any other bean is
        // converted. This order lets a BIT parent's getBitInfoForAddress lookup in
        // parseBitReversal run after those writes. Bit items themselves add nothing to the result.
        infoList.filter {
            it.isBit
        }.forEach {
            if (it.tableName == "four_saftyRule") {
                DbManager.updateBitValue(it.infoId!!, it.key!!, it.value!!)
            } else {
                DbManager.updateBitValue(it.startAddress!!, it.key!!, it.value!!)
            }
        }

        // The result has one entry for each non-bit bean, in input order.
        infoList.filter {
            !it.isBit
        }.forEach {
            result.add(unFormatData(it))
        }
        return result
    }

    suspend fun unFormatDataListToString(infoList: List<BaseInfoBean>): List<String> {
        val list: List<BaseInfoBean> = unFormatDataList(infoList)
        val result = ArrayList<String>()
        list.forEach {
            // A null value becomes "", so the list length always matches unFormatDataList.
            result.add(it.value ?: "")
        }
        return result
    }

    /**
     * deviceSelect is a string of flags, and the device type's index picks one character. For
     * example, index 2 with "1101" reads '0' and returns false. An unknown key, a null string or a
     * string that is too short returns true.
     */
    suspend fun isSupport(deviceTypeKey: String, deviceSelect: String?): Boolean {
        val deviceType = DeviceType4.values().firstOrNull { it.key == deviceTypeKey }
        val index = deviceType?.index
        return if (index != null && deviceSelect != null && deviceSelect.length > index) {
            deviceSelect.substring(
                index,
                index + 1
            ) == "1"
        } else {
            true
        }
    }
}
