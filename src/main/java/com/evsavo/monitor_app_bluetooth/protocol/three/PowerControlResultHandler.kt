/*
 * Builds a power control array from a successful ResultBean. The constructor's type value is
 * forwarded to BaseSetting to select how the bean is read.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

class PowerControlResultHandler(
    private val callback: Callback,
    private val module: ModBusModule3,
    private val type:Int
) : (ResultBean) -> Unit {

    override fun invoke(
        bean: ResultBean,
    ) {
        if (bean.isSuccess(callback)) {
            // Called only on success. Here type is passed between the context and the bean.
            val resArray = BaseSetting().getPowerControl(module.reactContext,type,bean)
            callback.invoke(bean.code, bean.message, resArray)
        }
    }
}
