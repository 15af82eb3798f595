/*
 * Forwards a successful read to the JS callback as code, message and the IsLandAndGFCIWithISO
 * configuration value that getIsLandAndGFCIWithISOConfig builds from module.reactContext and the
 * bean.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

internal class ModBusModule3IsLandAndGFCIWithISOConfigCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        // When isSuccess returns false, this class does not invoke callback at all.
        if (bean.isSuccess(callback)) {
            callback.invoke(
                bean.code,
                bean.message,
                BaseSetting().getIsLandAndGFCIWithISOConfig(module.reactContext, bean)
            )
        }
    }
}
