/*
 * Forwards only the result's code and message to the callback, with no data argument, whatever the
 * outcome.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

class SetupSystemTimeWithYearCallback(val callback: Callback) : Function1<ResultBean, Unit> {
    override fun invoke(it: ResultBean) {
        callback.invoke(it.code, it.message)
    }
}
