/*
 * Produces the second filtered system-info array through BaseSetting.getSystemInfoTwoFilter, which
 * is given the module's reactContext and this bean, and returns it to the JS callback with code
 * and message.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableArray
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

/**
 * module is used only to reach reactContext for the BaseSetting call.
 */
internal class SystemInfoTwoFilterCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) :
    (ResultBean) -> Unit {

    override operator fun invoke(bean: ResultBean) {
        bean.run {
            if (isSuccess(callback)) {
                // The filtered array goes out only when isSuccess(callback) returns true;
                // otherwise nothing is invoked here.
                val map: WritableArray? = BaseSetting().getSystemInfoTwoFilter(
                    module.reactContext,
                    this
                )

                // A null array is passed on as is.
                callback.invoke(code, message, map)
            }
        }
    }
}
