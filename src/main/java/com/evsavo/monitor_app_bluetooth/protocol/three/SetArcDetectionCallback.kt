/*
 * Passes the bean's code, message and raw data to the JS callback unconditionally, without any
 * success check or parsing.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

internal class SetArcDetectionCallback(private val callback: Callback) : (ResultBean) -> Unit {

    override operator fun invoke(bean: ResultBean) {
        bean.run {
            callback.invoke(code, message, data)
        }
    }
}
