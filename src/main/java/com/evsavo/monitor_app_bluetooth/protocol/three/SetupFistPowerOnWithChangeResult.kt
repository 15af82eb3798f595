/*
 * Reports a successful result to a React Native callback, turning the first data entry from
 * hexadecimal into decimal text.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

class SetupFistPowerOnWithChangeResult(private val callback: Callback) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            // Null data gives null and a null first entry gives "0"; for example "1A" becomes
            // "26".
            callback.invoke(bean.code, bean.message, bean.data?.let { it[0] ?: "0" }
                    ?.toInt(16)?.toString())
        }
    }
}
