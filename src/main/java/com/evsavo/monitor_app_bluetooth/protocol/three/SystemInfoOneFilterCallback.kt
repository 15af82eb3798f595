/*
 * Builds a filtered system-info array from a successful bean through
 * BaseSetting.getSystemInfoOneFilter, which is given the module's reactContext along with the
 * bean, and sends that array to the JS callback.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableArray
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

/**
 * module is kept only so its reactContext can be passed to BaseSetting.
 */
internal class SystemInfoOneFilterCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) :
    (ResultBean) -> Unit {

    override operator fun invoke(bean: ResultBean) {
        bean.run {
            if (isSuccess(callback)) {
                // The array is sent only after isSuccess(callback) holds; otherwise this class
                // invokes nothing itself.
                val map: WritableArray? = BaseSetting().getSystemInfoOneFilter(
                    module.reactContext,
                    this
                )

                // The array may be null and is forwarded unchanged.
                callback.invoke(code, message, map)
            }
        }
    }
}
