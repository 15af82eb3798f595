/*
 * Builds a request from every mapping row of types "7" and "8", with each row's monitor key set to
 * an empty value, and hands it to DataConversionManager.readData.
 */
package com.evsavo.monitor_app_bluetooth.protocol.middle

import com.evsavo.monitor_app_bluetooth.db.DbManager
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.CallbackBean

internal suspend fun readAllSafety(isRealTime: Boolean, callback: (CallbackBean) -> Unit) {
    val mappingList = DbManager.queryMappingTableByType(arrayListOf("7", "8"))
    val params = HashMap<String, String>()
    mappingList.forEach {
        // Rows that share a monitor key collapse into a single request entry.
        params[it.monitorKey.toString()] = ""
    }
    DataConversionManager.readData(
        isRealTime = isRealTime,
        params = params,
        callback = callback
    )
}
