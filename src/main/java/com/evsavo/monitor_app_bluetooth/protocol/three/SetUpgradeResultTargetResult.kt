/*
 * Relays a ResultBean to a React Native callback as code, message and data array.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

class SetUpgradeResultTargetResult(private val callback: Callback) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        // isSuccess also receives the callback; when it returns false, nothing more is invoked
        // here.
        if (bean.isSuccess(callback)) {
            callback.invoke(bean.code, bean.message, bean.dataArray)
        }
    }
}
