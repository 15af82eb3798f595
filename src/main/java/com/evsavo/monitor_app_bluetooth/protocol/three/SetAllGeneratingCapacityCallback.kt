/*
 * Acknowledges a write: when isSuccess(callback) returns true, the JS callback receives only the
 * bean's code and message, with no payload attached.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

internal class SetAllGeneratingCapacityCallback(private val callback: Callback) :
    (ResultBean) -> Unit {

    override operator fun invoke(bean: ResultBean) {
        bean.run {
            if (isSuccess(callback)) {
                callback.invoke(code, message)
            }
        }
    }
}
