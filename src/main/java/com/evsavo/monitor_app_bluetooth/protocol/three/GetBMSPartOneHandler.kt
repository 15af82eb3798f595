/*
 * On a successful response, BaseSetting builds info from the bean, the module's React context and
 * a fixed 16. The callback is then called, without a null check, using the response code and
 * message.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

class GetBMSPartOneHandler(private val callback: Callback, private val module: ModBusModule3) :
    (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            BaseSetting().getBMSInfo(module.reactContext, 16, bean).apply {
                callback.invoke(bean.code, bean.message, this)
            }
        }
    }
}
