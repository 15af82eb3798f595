/*
 * Visible module-wide, it adapts a CallbackBean listener into a call to
 * DataConversionManager.handleResult with a stored response body.
 */
package com.evsavo.monitor_app_bluetooth.protocol.middle

import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.CallbackBean
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.ResponseBody

/**
 * 回调类
 */
internal class HandleResultCallback(
    private val responseBody: ResponseBody,
    private val callback: (ResponseBody) -> Unit
) : (CallbackBean) -> Unit {
    /**
     * Error and success beans are treated alike here.
     */
    override fun invoke(callbackBean: CallbackBean) {
        DataConversionManager.handleResult(responseBody, callbackBean, callback)
    }
}
