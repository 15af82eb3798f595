/*
 * Converts stored four_control values for addresses 41803 to 41826 from hex to decimal and sends
 * them as one array; a null load sends nothing.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

internal suspend fun getAllChannelData(callback: Callback) {
    DbManager.loadDataByStartAddress(41803, 41826, "four_control")?.map { ParseUtil.hexStringToDecimal(it.value) }?.let {
        callback(0, "成功", Arguments.makeNativeArray(it))
    }
}
