/*
 * Passes a successful read to the Kotlin result function rather than the JS callback, with the
 * mask getMaskForIndex derives from bean.data at the fixed index.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

internal class ModBusModule3MaskWithIndexCallback(
    private val callback: Callback,
    private val index: Int,
    private val result: (Int, String, Int) -> Unit
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        // callback only feeds the isSuccess check here; the reply itself goes through result.
        if (bean.isSuccess(callback)) {
            result.invoke(
                bean.code,
                bean.message, BaseSetting().getMaskForIndex(
                    bean.data, index
                )
            )
        }
    }
}
