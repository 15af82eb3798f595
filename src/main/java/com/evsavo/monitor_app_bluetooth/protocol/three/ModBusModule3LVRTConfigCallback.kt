/*
 * Turns a successful read into the LVRT configuration list and hands it to the JS callback with
 * the bean's code and message.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

internal class ModBusModule3LVRTConfigCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            val list = BaseSetting().getLVRTConfigList(module.reactContext, bean)
            // A null list means callback is not invoked, so the JS side gets no reply for this
            // response.
            if (list != null) {
                callback.invoke(
                    bean.code,
                    bean.message, list
                )
            }
        }
    }
}
