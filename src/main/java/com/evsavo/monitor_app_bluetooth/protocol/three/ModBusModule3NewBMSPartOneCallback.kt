/*
 * Forwards a successful read to the JS callback as code, message and the BMS info built by
 * getBMSInfo.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

internal class ModBusModule3NewBMSPartOneCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            // The fixed 24 is passed to getBMSInfo with every response, and this class never
            // varies it.
            callback.invoke(
                bean.code,
                bean.message,
                BaseSetting().getBMSInfo(module.reactContext, 24, bean)
            )
        }
    }
}
