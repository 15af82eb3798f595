package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

/**
 * Second stage of the ODM read. bean1 is the first response, and bean is the one answering the
 * ODM_Data2 request.
 */
internal class ModBusModule3ODMDataResultCallback(
    private val callback: Callback,
    private val bean1: ResultBean
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            // JS receives a one-element array, [{key: "odm", value: ...}]. The value is built from
            // both responses, with bean1 first.
            val wM = Arguments.createMap()
            wM.putString("key", "odm")
            wM.putString(
                "value",
                BaseSetting().geODMData(bean1, bean)
            )
            val wAData = Arguments.createArray()
            wAData.pushMap(wM)
            callback.invoke(
                bean.code, bean.message, wAData
            )
        }
    }
}
