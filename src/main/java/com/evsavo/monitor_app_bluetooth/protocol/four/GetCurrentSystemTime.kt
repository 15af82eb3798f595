/*
 * Reads six stored four_paramter values from address 41700 onward, turns each from hex into
 * decimal text, pads it, and reports them as one yyyy-MM-dd HH:mm:ss string from the main
 * dispatcher.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.getCurrentSystemTimeData(callback: Callback) {
    // Six consecutive registers: year, month, day, hour, minute, second
    val item =DbManager.loadDataByStartAddress(41700, 41705, "four_paramter")
    var year = item[0].value.let {
        ParseUtil.hexStringToDecimal(it)
    }.toString().zeroPadding(4)
    var month = item[1].value.let {
        ParseUtil.hexStringToDecimal(it)
    }.toString().zeroPadding(2)
    var day = item[2].value.let {
        ParseUtil.hexStringToDecimal(it)
    }.toString().zeroPadding(2)
    var hour = item[3].value.let {
        ParseUtil.hexStringToDecimal(it)
    }.toString().zeroPadding(2)
    var min = item[4].value.let {
        ParseUtil.hexStringToDecimal(it)
    }.toString().zeroPadding(2)
    var s = item[5].value.let {
        ParseUtil.hexStringToDecimal(it)
    }.toString().zeroPadding(2)
    // The callback runs in a coroutine launched on the receiver scope, so this function does not
    // wait for it.
    launch(Dispatchers.Main) {
        callback(0, "成功", "$year-$month-$day $hour:$min:$s")

    }
}
