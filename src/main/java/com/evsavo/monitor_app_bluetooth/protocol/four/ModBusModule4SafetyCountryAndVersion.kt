/*
 * Reads the Country_Code and Safety_Version entries through DbManager, formats them as two strings
 * and hands them to a React Native callback on the main dispatcher.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableArray
import com.evsavo.monitor_app_bluetooth.utils.hexHigh
import com.evsavo.monitor_app_bluetooth.utils.hexLow
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

//获取安规国家和版本
suspend fun CoroutineScope.loadSafetyCountryAndVersion(callback: Callback) {
    val datas = DbManager.loadDataByKeys(
        arrayListOf("Country_Code", "Safety_Version")
    )
    val response = arrayListOf<String>()
    StringBuilder().apply {
        // The first entry becomes "XX-YY": its hexHigh and hexLow parts are each converted from
        // hex to decimal and passed through zeroPadding(2).
        append(ParseUtil.hexStringToDecimal(datas[0]?.value?.hexHigh()).zeroPadding(2)).append('-')
            .append(ParseUtil.hexStringToDecimal(datas[0]?.value?.hexLow()).zeroPadding(2))
        response.add(toString())
    }
    response.add(ParseUtil.hexStringToDecimal(datas[1].value).toString())
    val array = Arguments.makeNativeArray(response)
    // The callback is launched on Dispatchers.Main. The array holds the formatted country string
    // first and the decimal version second.
    launch(Dispatchers.Main) {
        callback.notifySafetyCountryAndVersion(array)
    }
}

/**
 * Arguments are status 0, the success message and the data array.
 */
fun Callback.notifySafetyCountryAndVersion(data: WritableArray) {
    invoke(0, "成功", data)
}
