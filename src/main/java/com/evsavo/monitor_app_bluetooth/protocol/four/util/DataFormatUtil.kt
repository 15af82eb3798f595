/*
 * Turns hex-string payloads into React Native bridge arrays and maps. History events and recorder
 * index entries are read in records of four entries; each event becomes a map of an event number
 * and a date/time taken from the hexHigh and hexLow parts of its entries, with a name and
 * description looked up through DbManager in the given table. Recorder samples become one string
 * per entry. Device info entries are decoded to ASCII and split into semicolon-separated id=value
 * pairs.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.util

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.evsavo.monitor_app_bluetooth.protocol.four.DbManager
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.hexHigh
import com.evsavo.monitor_app_bluetooth.utils.hexLow
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object DataFormatUtil {
    /**格式化历史事件数据 */
    suspend fun formatHistoryEventData(bean: ResultBean?, tableName: String): WritableArray {
        // A null bean or null data makes the loop bound 0, so an empty array is returned.
        val data = bean?.data
        val resultArray = Arguments.createArray()
        var i = 0
        // Each record spans entries i to i+3, but the condition checks only i, so the list size
        // must be a multiple of four.
        while (i < (data?.size ?: 0)) {
            val map = Arguments.createMap()
            // 事件编号
            val timeNo = ParseUtil.hexStringToDecimal(data!![i])
            /// 事件触发时间
            val year =
                ParseUtil.hexStringToDecimal(data[i + 1]?.hexHigh())
            val month =
                ParseUtil.hexStringToDecimal(data[i + 1]?.hexLow())
            val day =
                ParseUtil.hexStringToDecimal(data[i + 2]?.hexHigh())
            val hour =
                ParseUtil.hexStringToDecimal(data[i + 2]?.hexLow())
            val minute =
                ParseUtil.hexStringToDecimal(data[i + 3]?.hexHigh())
            val second =
                ParseUtil.hexStringToDecimal(data[i + 3]?.hexLow())

            map.putInt("timeNo", timeNo)
            map.putInt("year", year)
            map.putInt("month", month)
            map.putInt("day", day)
            map.putInt("hour", hour)
            map.putInt("minute", minute)
            map.putInt("second", second)

            //查找故障描述数据
            val res = DbManager.getFaultDataForEventId(timeNo, tableName)
            if (!res.isNullOrEmpty()) {
                map.putString("event_desc", res.get(0).event_desc)
                map.putString("event_name", res.get(0).event_name)
            }
            // When the lookup returns nothing, both keys are filled with empty strings so that
            // every event map carries the same keys.
            if (!map.hasKey("event_desc")) {
                map.putString("event_desc", "")
                map.putString("event_name", "")
            }
            resultArray.pushMap(map)

            // Moves to the next four-entry record.
            i += 4
        }


        return resultArray
    }

    /**录波数据索引格式化 */
    fun formatRecorderIndex(data: ArrayList<String>): WritableArray {
        val resultArray = Arguments.createArray()
        var i = 0
        while (i < data.size) {

            // The hexLow part of entry i is padded to two digits. For a value of 5 this gives
            // "05".
            val eventType =
                ParseUtil.hexStringToDecimal(data[i]?.hexLow()).zeroPadding(2);
            // The string joins these parts in order: the hexHigh of entry i, unpadded; eventType;
            // the high and low parts of entries i+1 and i+2; and the hexHigh of entry i+3, each
            // padded to two digits. Last comes the hexLow of entry i+3, which is converted by
            // hexToASCII instead of being read as a number. For example, a high part of 1 and
            // eventType "05" start the string with "105".
            val currentHost = StringBuilder().append(
                ParseUtil.hexStringToDecimal(
                    data[i]?.hexHigh()
                )
            ).append(eventType).append(
                ParseUtil.hexStringToDecimal(
                    data[i + 1]?.hexHigh()
                ).zeroPadding(2)
            ).append(
                ParseUtil.hexStringToDecimal(
                    data[i + 1]?.hexLow()
                ).zeroPadding(2)
            ).append(
                ParseUtil.hexStringToDecimal(
                    data[i + 2]?.hexHigh()
                ).zeroPadding(2)
            ).append(
                ParseUtil.hexStringToDecimal(
                    data[i + 2]?.hexLow()
                ).zeroPadding(2)
            ).append(
                ParseUtil.hexStringToDecimal(
                    data[i + 3]?.hexHigh()
                ).zeroPadding(2)
            ).append(
                ParseUtil.hexToASCII(
                    data[i + 3]?.hexLow()
                )
            ).toString()


            resultArray.pushString(currentHost)
            // Uses the same four-entry stride as the history events, with the same rule that the
            // size must be a multiple of four.
            i += 4
        }

        return resultArray

    }

    /**录波数据格式化 */

    fun formatRecorderData(data: ArrayList<String>): WritableArray {
        val resultArray = Arguments.createArray()
        for (i in 0 until data.size) {
            // Each entry is converted on its own with hexStringToShort, so the output has exactly
            // as many items as the input.
            val current = ParseUtil.hexStringToShort(data[i]).toString()
            resultArray.pushString(current)
        }
        return resultArray
    }

    fun getHexDataFormJson() {

        GlobalScope.launch(Dispatchers.IO) {
        }
    }

    /**格式化参数信息 */
    fun formatDeviceInfo(bean: ResultBean): ArrayList<WritableMap> {
        val resultArray = ArrayList<WritableMap>()
        val data = bean.data
        if (data != null) {
            // Entry 0 is skipped, so only entries from index 1 onward produce maps.
            val result = data.filterIndexed { index, s -> index > 0 }
            result.forEach {
                // Each remaining entry is decoded to text and becomes its own map in the result
                // list.
                val paramsString = ParseUtil.hexToASCII(it)
                val instance = Arguments.createMap()
                val currentDataList = paramsString.split(";")
                currentDataList.forEach() {
                    // A segment without "=" uses the whole segment as its id and an empty value.
                    // Ids other than "1" to "7", including the empty id from a trailing ";", are
                    // ignored. A repeated id replaces the earlier value in the map.
                    val twoList = it.split("=")
                    val parmsId = twoList[0]
                    val parmsValue = if (twoList.size > 1) twoList[1] else ""
                    when (parmsId) {
                        "1" -> {
                            //deviceModel
                            instance.putString("deviceModel", parmsValue)
                        }
                        "2" -> {
                            // deviceSoftVersion
                            instance.putString("deviceSoftVersion", parmsValue)
                        }
                        "3" -> {
                            // deviceHardwareVersion
                            instance.putString("deviceHardwareVersion", parmsValue)
                        }
                        "4" -> {
                            // interfaceVersion
                            instance.putString("interfaceVersion", parmsValue)
                        }
                        "5" -> {
                            // SN
                            instance.putString("SN", parmsValue)
                        }
                        "6" -> {
                            // DEVICE TYPE
                            instance.putString("deviceType", parmsValue)
                        }
                        "7" -> {
                            // FEATURE VERSION
                            instance.putString("featureVersion", parmsValue)
                        }
                    }
                }
                resultArray.add(instance)

            }



        }
        return resultArray
    }

}
