/*
 * Parses a successful IV scan reply for one page and returns it to the Callback. The page and
 * pageSize set at construction go to BaseSetting.getIVScanData together with the bean, so each
 * instance handles one page request.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

//*****************************************************************
//功能	:  IV scan信息回调
//*****************************************************************
internal class IVScanInfoWithPageCallback(
    private val callback: Callback,
    private val page: Int,
    private val pageSize: Int
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        // Parsing happens only when isSuccess returns true.
        if (bean.isSuccess(callback)) {
            // page and pageSize are fixed when the handler is created, not read from the reply.
            val array = BaseSetting().getIVScanData(
                page,
                pageSize,
                bean
            )
            // The array goes back with code and message, and is not checked for null.
            callback.invoke(bean.code, bean.message, array)
        }
    }
}
