/*
 * Gathers start addresses of the given functions, asks DataConversionManager to pause and sync
 * them, then reports through a default CallbackBean.
 */
package com.evsavo.monitor_app_bluetooth.protocol.middle

import com.evsavo.monitor_app_bluetooth.db.bean.FunctionAboutBean
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.CallbackBean

/**
 * 公共-加载最新的数据，不刷新所有数据
 */
suspend fun loadNewData(
    modeAboutList: List<FunctionAboutBean>,
    callback: (callbackBean: CallbackBean) -> Unit
) {
    val set = mutableSetOf<Int>()
    for (bean in modeAboutList) {
        val addr = if (DataConversionManager.isG4()) {
            bean.fourStartAddress
        } else {
            bean.threeStartAddress
        }
        // Null, empty and "-1" entries are skipped, and "_n" suffixes are cut, so "120_2" adds 120
        // and duplicates collapse in the set.
        if (!addr.isNullOrEmpty() && addr != "-1") {
            set.add(addr.replace("_\\d+$".toRegex(), "").toInt())
        }
    }
    DataConversionManager.pauseAndSync(set)
    callback(CallbackBean())
    return
}
