/*
 * Converts a successful DCDC system-information reply with BaseSetting.getDcdcSystemInfo and
 * passes the result to the Callback, taking the React context from ModBusModule3.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

//*****************************************************************
//功能	:  DCDC系统信息的解析
//*****************************************************************
internal class DcdcSystemInfoCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        // A false result from isSuccess ends this method; the callback is supplied so isSuccess
        // can deal with that case.
        if (bean.isSuccess(callback)) {
            val dcdcSystemInfo = BaseSetting().getDcdcSystemInfo(module.reactContext, bean)
            // When parsing yields null, the Callback is left uninvoked here rather than receiving
            // an empty third argument.
            if (dcdcSystemInfo != null) {
                callback.invoke(bean.code, bean.message, dcdcSystemInfo)
            }
        }
    }
}
