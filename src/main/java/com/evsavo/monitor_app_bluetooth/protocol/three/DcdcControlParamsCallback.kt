/*
 * Turns a successful ResultBean into the result of BaseSetting.getDcdcControlParams, built with
 * the module's reactContext, and passes it to the React Native callback.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

internal class DcdcControlParamsCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        bean.isSuccess(callback).let {
            if (it) {
                val list = BaseSetting().getDcdcControlParams(
                    module.reactContext,
                    bean
                )
                // A null result from BaseSetting means no callback at all, even though the reply
                // itself succeeded.
                list?.let {
                    callback.invoke(bean.code, bean.message, it)
                }

            }
        }
    }
}
