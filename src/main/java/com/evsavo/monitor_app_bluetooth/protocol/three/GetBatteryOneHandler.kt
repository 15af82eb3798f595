/*
 * On a successful response, BaseSetting builds battery data from the bean using the module's React
 * context. The result is passed without a null check, so the callback is called whatever
 * getBatteryOne returns.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

class GetBatteryOneHandler(private val callback: Callback, private val module: ModBusModule3) :
    (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            BaseSetting().getBatteryOne(module.reactContext, bean).apply {
                callback.invoke(bean.code, bean.message, this)
            }
        }
    }
}
