/*
 * Forwards a successful read to the JS callback as code, message and the value from
 * getOffGridOutput.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

internal class ModBusModule3OffGridOutputCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            // The value is passed on without a null check, unlike the list-based callbacks.
            callback.invoke(
                bean.code,
                bean.message,
                BaseSetting().getOffGridOutput(module.reactContext, bean)
            )
        }
    }
}
