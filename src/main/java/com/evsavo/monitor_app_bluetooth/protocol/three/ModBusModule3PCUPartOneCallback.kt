/*
 * Builds the first part of the PCU info from a successful read, logs it, and passes it to the JS
 * callback with code and message.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.LogUtil

internal class ModBusModule3PCUPartOneCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            val array = BaseSetting().getPCUPartOneInfo(module.reactContext, bean)
            // The array is logged through string interpolation and then sent, with no null check
            // guarding the invoke.
            LogUtil.i("getPCUPartOneInfo", "$array")
            callback.invoke(bean.code, bean.message, array)
        }
    }
}
