/*
 * Looks up the mapping rows for the requested keys and gathers the device block addresses they
 * point to. For real-time reads, it pauses and syncs those blocks first. It then passes the rows
 * through DataConversionManager's info, format, grouping, conversion and special-field steps and
 * sends the result to the callback with code 0.
 */
package com.evsavo.monitor_app_bluetooth.protocol.middle

import com.evsavo.monitor_app_bluetooth.db.DbManager
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.CallbackBean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal suspend fun readDataFromParams(
    params: HashMap<String, String>,
    isRealTime: Boolean,
    callback: (CallbackBean) -> Unit
) {
    val mappingList = DbManager.queryMappingTable(params.keys.toList())
    val levelSet = mutableSetOf<Int>()
    mappingList.forEach {
        // isG4 picks fourStartAddress; otherwise threeStartAddress is used.
        val addr = if (DataConversionManager.isG4()) {
            it.fourStartAddress
        } else {
            it.threeStartAddress
        }
        // A row with no address or with "-1" adds no block to levelSet.
        if (addr.isNullOrEmpty() || addr == "-1") {
            return@forEach
        } else {
            // Strip the "_<n>" suffix to get the block address
            levelSet.add(addr.replace("_\\d+$".toRegex(), "").toInt())
        }
    }
    if (isRealTime) {
        DataConversionManager.pauseAndSync(levelSet)
    }
    val infoList = DataConversionManager.getInfoListFromMappingList(mappingList)
    val formatDataList = DataConversionManager.formatData(infoList)
    val allData = DataConversionManager.handleDataToGroup(formatDataList, mappingList)
    val result = DataConversionManager.conversionToResponseBody(allData, params)
    val responseData = DataConversionManager.handSpecialFields(result)
    // The callback is posted to the main thread, so it may run after this function returns.
    GlobalScope.launch(Dispatchers.Main) {
        callback(CallbackBean(0, data = responseData))
    }
}
