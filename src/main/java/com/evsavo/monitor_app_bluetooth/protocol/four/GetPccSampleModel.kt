/*
 * Reads the stored PCCSampleMode value and reports it to the callback as decimal text with code 0.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

internal suspend fun getPccSampleModel(callback: Callback) {
    DbManager.loadDataByKeys(arrayListOf("PCCSampleMode")).also {
        callback(0, "成功", ParseUtil.hexStringToDecimal(it.first().value)?.toString())
    }
}
