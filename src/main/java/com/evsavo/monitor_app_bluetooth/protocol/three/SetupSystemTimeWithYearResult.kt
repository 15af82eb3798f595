package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

class SetupSystemTimeWithYearResult(private val callback: Callback) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        // Forwarded without any isSuccess check, with the data as an array the bridge carries.
        callback.invoke(bean.code, bean.message, bean.dataArray)
    }
}
