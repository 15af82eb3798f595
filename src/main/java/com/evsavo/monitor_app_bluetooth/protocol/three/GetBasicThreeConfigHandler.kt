/*
 * On a successful response, BaseSetting builds the third configuration from the bean using the
 * module's React context. The callback receives it with the code and message only when it is
 * non-null.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

class GetBasicThreeConfigHandler(private val callback: Callback, private val module: ModBusModule3) :
    (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            BaseSetting().getBasicThreeConfig(module.reactContext, bean)?.apply {
                callback.invoke(bean.code, bean.message, this)
            }
        }
    }
}
