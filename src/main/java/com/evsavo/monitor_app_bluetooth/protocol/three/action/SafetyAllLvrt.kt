/*
 * Callback on a device ResultBean that puts the LVRT config list into the caller's WritableMap
 * under "lvrt" on success.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.action

import android.content.Context
import com.facebook.react.bridge.WritableMap
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

/**
 * all低电压穿越
 */
internal class SafetyAllLvrt(
    private val reactContext: Context,
    private val map: WritableMap,
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        // A failed result skips parsing entirely and adds no "lvrt" key to the map.
        if (bean.isSuccess()) {
            val lvrtConfigList = BaseSetting().getLVRTConfigList(reactContext, bean)
            map.putArray("lvrt",lvrtConfigList)
        }
    }
}
