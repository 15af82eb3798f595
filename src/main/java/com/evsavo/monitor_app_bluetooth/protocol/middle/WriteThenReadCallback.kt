/*
 * After a write finishes, reads the data back when its code is 0, or otherwise passes the failure
 * straight to DataConversionManager.handleResult.
 */
package com.evsavo.monitor_app_bluetooth.protocol.middle

import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.CallbackBean
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.RequestBody
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.ResponseBody

/**
 * 回调类
 */
internal class WriteThenReadCallback(
    private val requestBody: RequestBody,
    private val responseBody: ResponseBody,
    private val callback: (ResponseBody) -> Unit
) : (CallbackBean) -> Unit {
    override fun invoke(callbackBean: CallbackBean) {
        if (callbackBean.code == 0) {//如果写入数据成功，读数据
            // isRealTime must equal "1" to be true, null params become an empty map, and
            // readDataCallback gets the same body and consumer.
            DataConversionManager.readData(requestBody.isRealTime == "1", requestBody.params ?: HashMap(), readDataCallback(responseBody, callback))
        } else {
            DataConversionManager.handleResult(responseBody, callbackBean, callback)
        }
    }
}
