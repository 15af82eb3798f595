/*
 * Turns a successful ResultBean into the list from BaseSetting.getDcdcFaultData, built with the
 * module's reactContext, and passes it to the React Native callback.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

internal class DcdcFaultDataCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        bean.isSuccess(callback).let {
            if (it) {
                val list = BaseSetting().getDcdcFaultData(
                    module.reactContext,
                    bean
                )
                // Arguments go out as code, message, list; nothing is sent from here when
                // isSuccess returned false.
                callback.invoke(bean.code, bean.message, list)
            }
        }
    }
}
