/*
 * Reads the first data entry of a successful response as hexadecimal and sends it to the callback
 * as a decimal string, together with the response code and message.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

class CheckIsFirstPowerOnHandler(private val callback: Callback) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            var result: String? = null
            bean.data?.apply {
                // A null first entry falls back to "0", so the result is "0". If data itself is
                // null, result stays null and the callback receives null.
                val value = get(0) ?: "0"
                // For example, "1A" parsed with radix 16 gives 26, which is sent as the string
                // "26".
                result = value.toInt(16).toString()
            }
            callback.invoke(bean.code, bean.message, result)
        }
    }
}
