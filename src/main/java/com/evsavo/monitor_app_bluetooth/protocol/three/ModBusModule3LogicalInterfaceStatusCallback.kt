/*
 * Reports a logical interface status to JS as a Boolean taken from the first register of a
 * successful read.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

internal class ModBusModule3LogicalInterfaceStatusCallback(
    private val callback: Callback
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            // First register parsed as hex; a missing value counts as 0
            val status = bean.data?.let {
                (it[0] ?: "0").toInt(16) != 0
            }
            // status is null when bean.data is null; for example, "0001" gives true and "0000"
            // gives false.
            callback.invoke(
                bean.code,
                bean.message,
                status
            )
        }
    }
}
