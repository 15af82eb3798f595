/*
 * Converts a successful DCDC real-time reply into a value through BaseSetting.getDcdcRealTimeData
 * and passes it on to the Callback, using the React context held by ModBusModule3.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

//*****************************************************************
//功能	:  DCDC实时数据的解析
//*****************************************************************
internal class DcdcRealTimeDataCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        // Nothing below runs unless isSuccess returns true; the callback is handed to it as well.
        if (bean.isSuccess(callback)) {
            val dcdcRealTimeData = BaseSetting().getDcdcRealTimeData(module.reactContext, bean)
            // A null result means the Callback is never invoked on this path, so the caller gets
            // no reply.
            if (dcdcRealTimeData != null) {
                callback.invoke(bean.code, bean.message, dcdcRealTimeData)
            }
        }
    }
}
