/*
 * On success, BaseSetting.getTimeingInflation builds an array from the module's reactContext and
 * the bean, and that array is sent to the JS callback with code and message.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableArray
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

internal class TimeingInflationCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) :
    (ResultBean) -> Unit {

    override operator fun invoke(bean: ResultBean) {
        bean.run {
            if (isSuccess(callback)) {
                // This local data shadows the bean's data property inside run, so the invoke below
                // sends the BaseSetting array, not the raw words.
                val data: WritableArray? = BaseSetting().getTimeingInflation(
                    module.reactContext,
                    bean
                )

                callback.invoke(code, message, data)
            }
        }
    }
}
