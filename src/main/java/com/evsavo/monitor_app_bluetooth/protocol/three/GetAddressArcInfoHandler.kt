/*
 * When bean.isSuccess(callback) is true, BaseSetting builds an arc info list from the bean using
 * the module's React context. The callback receives that list with the response code and message.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

class GetAddressArcInfoHandler(private val callback: Callback, private val module: ModBusModule3) :
    (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            val infoList = BaseSetting().getAddressArcInfo(module.reactContext, bean)
            callback.invoke(bean.code, bean.message, infoList)
        }
    }
}
