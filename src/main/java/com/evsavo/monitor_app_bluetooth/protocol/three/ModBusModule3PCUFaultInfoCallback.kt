/*
 * Forwards the PCU fault data built from a successful read to the JS callback with the bean's code
 * and message.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

internal class ModBusModule3PCUFaultInfoCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            val pcu = BaseSetting().getPCUFault(module.reactContext, bean)
            // A null result from getPCUFault means callback is not called at all for this
            // response.
            if (pcu != null) {
                callback.invoke(bean.code, bean.message, pcu)
            }
        }
    }
}
