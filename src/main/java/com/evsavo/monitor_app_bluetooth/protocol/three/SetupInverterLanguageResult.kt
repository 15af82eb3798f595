package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

/**
 * Forwards code, message and data (as an array the bridge carries) as the three callback arguments.
 */
class SetupInverterLanguageResult(private val callback: Callback) : (ResultBean) -> Unit {
    override fun invoke(it: ResultBean) {
        callback.invoke(it.code, it.message, it.dataArray)
    }
}
