/*
 * On a successful response, BaseSetting builds fault info from the bean using the module's React
 * context. The callback receives it with the response code and message only when the result is
 * non-null.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

class GetBDUFaultInfoHandler(private val callback: Callback, private val module: ModBusModule3) :
    (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            BaseSetting().getBDUFault(module.reactContext, bean)?.apply {
                callback.invoke(bean.code, bean.message, this)
            }
        }
    }
}
