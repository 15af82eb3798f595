/*
 * For a successful result, a fresh BaseSetting's getSafetyVersionCountry formats the bean, and the
 * returned array, which may be null, reaches the JS callback with the bean's code and message.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableArray
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

internal class SafetyCountryAndVersionCallback(private val callback: Callback) :
    (ResultBean) -> Unit {

    override operator fun invoke(bean: ResultBean) {
        bean.run {
            if (isSuccess(callback)) {
                val map: WritableArray? = BaseSetting().getSafetyVersionCountry(this)

                callback.invoke(code, message, map)
            }
        }
    }
}
