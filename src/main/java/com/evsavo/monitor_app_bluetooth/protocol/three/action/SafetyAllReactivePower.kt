/*
 * Callback on a device ResultBean that writes the reactive power config list into the caller's
 * WritableMap under "reactivePower".
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.action

import android.content.Context
import com.facebook.react.bridge.WritableMap
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

/**
 * all无功管理
 */
internal class SafetyAllReactivePower(
    private val reactContext: Context,
    private val map: WritableMap,
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        // Only a successful result is parsed; otherwise the map is left unchanged.
        if (bean.isSuccess()) {
            map.putArray("reactivePower",
                BaseSetting().getReactivePowerConfigList(reactContext, bean))
        }
    }

}
