/*
 * Forwards a successful read to the JS callback as code, message and the result
 * getItalyAutoTestResult builds from module.reactContext and the bean.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

internal class ModBusModule3ItalyTestDataCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        // A new BaseSetting is created for each response, and this class keeps none between reads.
        if (bean.isSuccess(callback)) {
            callback.invoke(
                bean.code,
                bean.message,
                BaseSetting().getItalyAutoTestResult(module.reactContext, bean)
            )
        }
    }
}
