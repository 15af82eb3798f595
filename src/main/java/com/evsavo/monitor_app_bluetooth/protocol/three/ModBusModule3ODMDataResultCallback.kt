package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

/**
 * Second stage of the ODM read. firstBean is the first response, and bean is the one answering the
 * ODM_Data2 request.
 */
internal class ModBusModule3ODMDataResultCallback(
    private val callback: Callback,
    private val firstBean: ResultBean
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            // JS receives a one-element array, [{key: "odm", value: ...}]. The value is built from
            // both responses, with firstBean first.
            val map = Arguments.createMap()
            map.putString("key", "odm")
            map.putString(
                "value",
                BaseSetting().geODMData(firstBean, bean)
            )
            val array = Arguments.createArray()
            array.pushMap(map)
            callback.invoke(
                bean.code, bean.message, array
            )
        }
    }
}
