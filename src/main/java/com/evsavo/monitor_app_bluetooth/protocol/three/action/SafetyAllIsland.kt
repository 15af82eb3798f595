/*
 * Callback on a device ResultBean that, on success, stores the island and GFCI/ISO settings in the
 * caller's WritableMap under "island".
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.action

import android.content.Context
import com.facebook.react.bridge.WritableMap
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

/**
 * all防孤岛与绝缘检测
 */
internal class SafetyAllIsland(
    private val reactContext: Context,
    private val map: WritableMap,
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        // A failed result leaves the map without an "island" entry, and BaseSetting is not called.
        if (bean.isSuccess()) {
            val isLandAndGFCIWithISOConfig =
                BaseSetting().getIsLandAndGFCIWithISOConfig(reactContext, bean)
            map.putArray("island", isLandAndGFCIWithISOConfig)
        }
    }
}
