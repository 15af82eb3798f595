/*
 * Fetches the voltage protection config list from BaseSetting using the module's reactContext and
 * the bean, and hands it to the JS callback on success.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableArray
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

internal class VoltageProtectConfigCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) :
    (ResultBean) -> Unit {

    override operator fun invoke(bean: ResultBean) {
        bean.run {
            if (isSuccess(callback)) {
                val map: WritableArray? = BaseSetting().getVoltageProtectConfigList(
                    module.reactContext,
                    this
                )

                // Unlike the other BaseSetting-based callbacks here, a null list means the
                // callback is never invoked for this result.
                map?.let {
                    callback.invoke(code, message, map)
                }

            }
        }
    }
}
