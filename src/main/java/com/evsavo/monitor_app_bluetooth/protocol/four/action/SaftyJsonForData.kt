/*
 * Saves the supplied rule values into the four_saftyRule table one segment per rulesOrder entry.
 * Each segment is read back as formatted data into one map keyed by the segment's name. The first
 * line of content is added as header, and the map goes to the callback with code 0.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.action

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.evsavo.monitor_app_bluetooth.protocol.four.DbManager
import com.evsavo.monitor_app_bluetooth.protocol.four.util.ParseData
import com.evsavo.monitor_app_bluetooth.utils.SaftyRuleUtlis
import java.io.IOException

internal suspend fun saftyJsonForData(
    callback: (Int, String, data: WritableMap) -> Unit,
    list: List<Array<String?>>,
    content: String
) {
    val map = Arguments.createMap()
    // list is indexed in step with rulesOrder, so it needs at least as many arrays as there are
    // orders.
    rulesOrder.forEachIndexed { index, interfaceOrder ->
        val startAddress = interfaceOrder.bean.infoId!!
        val registerCount = interfaceOrder.bean.registerCount!!

        DbManager.updateValue(
            startAddress,
            "four_saftyRule",
            list[index].filterIndexed { i, _ -> i < registerCount }.toTypedArray()
        )
        val dataList = ParseData.formatData(
            DbManager.loadDataByStartAddress(
                startAddress,
                startAddress + registerCount - 1,
                "four_saftyRule"
            )
        )
        map.putArray(
            interfaceOrder.name,
            dataList
        )
        try {
            val stringToBufferedReader = SaftyRuleUtlis.stringToBufferedReader(content)
            val readLine = stringToBufferedReader.readLine()
            map.putString("header", readLine)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    callback.invoke(0, "成功", map)
}
