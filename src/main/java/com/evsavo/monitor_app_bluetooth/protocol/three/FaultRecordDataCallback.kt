/*
 * Returns fault-record data from a successful reply to the Callback. It parses the reply with
 * BaseSetting.getRemoteDebugResult, which needs only the bean and no React context.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

//*****************************************************************
//功能	: -故障记录数据的回调
//*****************************************************************
internal class FaultRecordDataCallback(
    private val callback: Callback
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        // Parsing and the reply both depend on isSuccess returning true.
        if (bean.isSuccess(callback)) {
            val map = BaseSetting().getRemoteDebugResult(bean)
            // The result is forwarded as-is, with no null check.
            callback.invoke(bean.code, bean.message, map)
        }
    }
}
