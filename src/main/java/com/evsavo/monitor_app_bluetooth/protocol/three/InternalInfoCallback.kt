/*
 * Reads internal device information from a successful reply via BaseSetting.getInternalInfo and
 * passes it to the Callback, taking the React context from ModBusModule3.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

//*****************************************************************
//功能	:  解析内部信息的回调
//*****************************************************************
internal class InternalInfoCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        // If isSuccess returns false, nothing more runs here.
        if (bean.isSuccess(callback)) {
            val internalInfo = BaseSetting().getInternalInfo(module.reactContext, bean)
            // The parsed information is forwarded directly, with no null check.
            callback.invoke(bean.code, bean.message, internalInfo)
        }
    }
}
