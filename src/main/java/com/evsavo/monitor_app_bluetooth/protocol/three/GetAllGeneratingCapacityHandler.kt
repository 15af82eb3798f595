/*
 * On a successful response, BaseSetting computes a generation total from the bean's data alone,
 * without any context. The callback receives the total with the code and message only when it is
 * non-null.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

class GetAllGeneratingCapacityHandler(private val callback: Callback) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            BaseSetting().getGenerationTotal(bean.data)?.apply {
                callback.invoke(bean.code, bean.message, this)
            }
        }
    }
}
