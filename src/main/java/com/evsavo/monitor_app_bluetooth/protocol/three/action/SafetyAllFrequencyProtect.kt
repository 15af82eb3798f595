/*
 * Callback on a device ResultBean that stores the frequency protection list in the caller's
 * WritableMap under "frequencyProtect".
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.action

import android.content.Context
import com.facebook.react.bridge.WritableMap
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

internal class SafetyAllFrequencyProtect(
    private val reactContext: Context,
    private val map: WritableMap
): (ResultBean)->Unit {
    override fun invoke(bean: ResultBean) {
        // When isSuccess() is false the map is left unchanged.
        if (bean.isSuccess()) {
            map.putArray("frequencyProtect",
                BaseSetting().getFrequencyProtectConfigList(reactContext, bean))
        }
    }
}
