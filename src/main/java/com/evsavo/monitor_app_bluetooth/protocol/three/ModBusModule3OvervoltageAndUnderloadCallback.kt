/*
 * Turns a successful read into the overvoltage and underload list and passes it to the JS callback
 * with the bean's code and message.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

internal class ModBusModule3OvervoltageAndUnderloadCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            val list = BaseSetting().getOvervoltageAndUnderloadList(module.reactContext, bean)
            // If getOvervoltageAndUnderloadList returns null, callback receives nothing for this
            // response.
            if (list != null) {
                callback.invoke(bean.code, bean.message, list)
            }
        }
    }
}
