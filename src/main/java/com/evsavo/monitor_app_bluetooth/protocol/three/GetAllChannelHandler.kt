/*
 * When the response succeeds, every hex data entry is converted with ParseUtil.hexStringToDecimal.
 * The results go to the callback as a native array with the response code and message. Nothing is
 * sent when data is null.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

class GetAllChannelHandler(private val callback: Callback) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            bean.data?.apply {
                callback.invoke(bean.code, bean.message, Arguments.makeNativeArray(map {
                    ParseUtil.hexStringToDecimal(it)
                }))
            }
        }
    }
}
