/*
 * Converts a successful result into a timing-sharing electricity array with BaseSetting, then
 * returns it to the JS callback alongside the bean's code and message.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableArray
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

/**
 * module is held only to reach its reactContext.
 */
internal class TimingSharingElectricityCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) :
    (ResultBean) -> Unit {

    override operator fun invoke(bean: ResultBean) {
        bean.run {
            if (isSuccess(callback)) {
                // reactContext is passed with the bean. The resulting array
                // reaches the callback only when isSuccess(callback) returns true.
                val map: WritableArray? = BaseSetting().getTimingSharingElectricity(
                    module.reactContext,
                    bean
                )

                // map may be null and is forwarded without a check.
                callback.invoke(code, message, map)
            }
        }
    }
}
