package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

internal class ModBusModule3PCCSampleModelCallback(
    private val callback: Callback
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            // Only the first register is used. A null data array makes the third argument "0".
            callback.invoke(
                bean.code,
                bean.message,
                ParseUtil.hexStringToDecimal(bean.data?.first()).toString()
            )
        }
    }
}
