/*
 * Callback on a device ResultBean that stores the voltage protection list in the caller's
 * WritableMap under "voltageProtection".
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.action

import android.content.Context
import com.facebook.react.bridge.WritableMap
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

internal class SafetyAllVoltageProtection(
    private val reactContext: Context,
    private val map: WritableMap,
): (ResultBean)->Unit {
    override fun invoke(bean: ResultBean) {
        // A failed result writes nothing, so the key stays absent.
        if (bean.isSuccess()) {
            map.putArray("voltageProtection",
                BaseSetting().getVoltageProtectConfigList(reactContext, bean))
        }
    }

}
