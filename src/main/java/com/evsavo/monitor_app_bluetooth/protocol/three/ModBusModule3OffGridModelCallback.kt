/*
 * Forwards the off-grid mode info built from a successful read to the JS callback, after logging
 * it.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.toListString

internal class ModBusModule3OffGridModelCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            val rArray = BaseSetting().getOffGridModeInfo(module.reactContext, bean)
            // Because of ?., a null rArray logs "...null" and is still passed to callback as the
            // third argument.
            LogUtil.i("getOffGridModeInfo", "..." + rArray?.toListString())
            callback.invoke(bean.code, bean.message, rArray)
        }
    }
}
