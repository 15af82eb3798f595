package com.evsavo.monitor_app_bluetooth.protocol.three

import android.content.Context
import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

/**
 * Replies with the parsed BMS pack list only when isSuccess returns true.
 */
internal class BmsPackInfoCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        bean.isSuccess(callback).let {
            if (it) {
                // The cast throws if reactContext is not a Context.
                val list = BaseSetting().getBmsPackInfo(
                    module.reactContext as Context,
                    bean
                )
                callback.invoke(bean.code, bean.message, list)
            }
        }
    }

}
