/*
 * Callback on a device ResultBean that stores the over-frequency reduction list in the caller's
 * WritableMap under "overFrequencyReduction".
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.action

import android.content.Context
import com.facebook.react.bridge.WritableMap
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

/**
 * all过频降额设置
 */
internal class SafetyAllOverFrequencyReduction(
    private val reactContext: Context,
    private val map: WritableMap
): (ResultBean)->Unit {
    override fun invoke(bean: ResultBean) {
        // When isSuccess() is false, nothing is parsed or written.
        if (bean.isSuccess()) {
            map.putArray("overFrequencyReduction",
                BaseSetting().getOverFrequencyReductionList(reactContext, bean))
        }
    }
}
