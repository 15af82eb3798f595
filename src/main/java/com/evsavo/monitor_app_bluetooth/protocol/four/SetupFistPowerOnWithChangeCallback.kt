/*
 * Forwards a ResultBean to a callback only when isSuccess(callback) holds, passing the first data
 * item converted from hex to decimal text.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

class SetupFistPowerOnWithChangeCallback(val callback: Callback) : Function1<ResultBean, Unit> {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            val data = bean.data?.let {
                // A null first item counts as "0", and "1A" becomes "26". A null data list passes
                // null.
                Integer.parseInt(it[0] ?: "0", 16).toString()
            }
            callback.invoke(bean.code, bean.message, data)
        }
    }
}
