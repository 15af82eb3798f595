/*
 * Parses a successful grid-connected output reply into a WritableArray through
 * BaseSetting.getGridConnectedOutput and passes it to the Callback, with the React context
 * supplied by ModBusModule3.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableArray
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

//*****************************************************************
//功能	:  并网输出回调
//*****************************************************************
internal class GridConnectedOutputCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) : (ResultBean) -> Unit {

    override fun invoke(bean: ResultBean) {
        // The array is built only after isSuccess accepts the bean.
        if (bean.isSuccess(callback)) {
            // The explicit nullable type shows the parser may return null.
            val gridConnectedOutput: WritableArray? =
                BaseSetting().getGridConnectedOutput(module.reactContext, bean)
            // Even a null array is sent, so the caller gets code and message with a null third
            // argument.
            callback.invoke(bean.code, bean.message, gridConnectedOutput)
        }
    }
}
