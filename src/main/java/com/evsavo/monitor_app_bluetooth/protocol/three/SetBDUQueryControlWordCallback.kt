/*
 * On success, reports only the bean's code and message to the JS callback; when isSuccess returns
 * false, nothing is invoked here.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

internal class SetBDUQueryControlWordCallback(private val callback: Callback) :
    (ResultBean) -> Unit {

    override operator fun invoke(bean: ResultBean) {
        bean.run {
            if (isSuccess(callback)) {
                callback.invoke(code, message)
            }
        }
    }
}
