/*
 * Reports a result to a React Native callback with only code and message, and only after isSuccess
 * accepts the bean.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

class SetupRS485ConfigWithAddressResult(private val callback: Callback) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            callback.invoke(bean.code, bean.message)
        }
    }
}
